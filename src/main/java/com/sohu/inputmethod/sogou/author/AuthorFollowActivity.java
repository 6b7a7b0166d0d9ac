/*
 * Runs a follow or unfollow of one author for a caller, then reports the outcome with a toast and
 * an activity result before closing itself. onCreate reads the operation, author id and current
 * followed count from the intent, and either acts at once or sends the user to the login screen,
 * with onResume checking login again when the user comes back. The work is handed to a shared
 * background service under a fixed request id, and this activity registers as that request's
 * foreground listener. Network checks and status callbacks are posted as MSG_WHAT_RESULT messages,
 * and their codes reach showResultAndFinish, which sets the result, shows the toast and finishes.
 */
package com.sohu.inputmethod.sogou.author;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sohu.inputmethod.account.AccountLoginActivity;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.sogou.Environment;

import unnamed.DeviceCheck;
import unnamed.BackgroundRequest;
import unnamed.RequestFactory;
import unnamed.ForegroundWindowListener;
import unnamed.FollowHandler;
import unnamed.FollowDialogConfirmListener;
import unnamed.FollowDialogCancelListener;
import unnamed.FollowDialogDismissListener;
import unnamed.LimitDialogConfirmListener;
import unnamed.LimitDialogDismissListener;
import unnamed.FollowRequest;
import unnamed.CancelFollowRequest;
import unnamed.AppDialog;
import unnamed.RequestParams;

/**
 * Implements ForegroundWindowListener so request workers can report back; only onRequestStatus
 * acts, and the other callbacks are empty.
 */
public class AuthorFollowActivity extends Activity implements ForegroundWindowListener {
    private static final int OPERATE_INVALID = -1;
    public static final int OPERATE_FOLLOW = 1;
    public static final int OPERATE_CANCEL_FOLLOW = 2;
    public static final String OPERATE_TYPE = "operate_type";
    public static final String AUTHOR_ID_EXTRA = "author_id";
    public static final String FOLLOWED_COUNT = "followed_count";
    public static final String RESULT_STATUS_CODE_EXTRA = "result_status";

    private static final int MSG_WHAT_RESULT = 111;
    /**
     * These three codes travel as arg1 of MSG_WHAT_RESULT to showResultAndFinish.
     */
    private static final int RESULT_SUCCESS = 2;
    private static final int RESULT_NET_ERROR = 1;
    private static final int RESULT_SERVER_ERROR = 3;
    /**
     * Fixed ids under which the requests are stored in BackgroundService; the service is searched
     * for the id first and an existing entry is reused, so a second request with the same id is
     * not added from here.
     */
    private static final int REQUEST_ID_FOLLOW = 136;
    private static final int REQUEST_ID_CANCEL_FOLLOW = 137;

    private AppDialog followDialog;
    private String authorId;
    private boolean loggedIn;
    /**
     * True from onCreate until the end of the first onResume, so onResume can tell the resume
     * right after creation from one after returning from the login screen or another stop.
     */
    private boolean firstResume;

    private int followedCount = 0;
    private int operateType;
    private CancelFollowRequest cancelRequest;
    private FollowRequest followRequest;
    /**
     * Status read from the finished worker; it keeps its earlier value, 0 at first, if the worker
     * is null when a success arrives. It is sent back to the caller under
     * RESULT_STATUS_CODE_EXTRA.
     */
    private int resultStatus;
    private Toast toast;
    private BackgroundRequest request;
    /**
     * Result codes go through this handler instead of being acted on directly, both from the
     * network checks and from onRequestStatus; onDestroy empties its queue.
     */
    private Handler handler = new FollowHandler(this);
    private AppDialog limitDialog;

    // 供对话框监听器和消息处理器访问本界面的状态
    public static AppDialog getFollowDialog(AuthorFollowActivity activity) {
        return activity.followDialog;
    }

    public static void requestCancelFollow(AuthorFollowActivity activity) {
        activity.sendCancelFollowRequest();
    }

    public static void finishWithResult(AuthorFollowActivity activity, int result) {
        activity.showResultAndFinish(result);
    }

    public static AppDialog getLimitDialog(AuthorFollowActivity activity) {
        return activity.limitDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate !!!!!!!");
        Intent intent = getIntent();
        firstResume = true;
        if (intent != null) {
            // A missing operate type becomes OPERATE_INVALID, which matches neither branch in
            // dispatchOperation, so nothing is started; a missing count becomes 0.
            operateType = intent.getIntExtra(OPERATE_TYPE, OPERATE_INVALID);
            authorId = intent.getStringExtra(AUTHOR_ID_EXTRA);
            followedCount = intent.getIntExtra(FOLLOWED_COUNT, 0);
        }

        // When not logged in, onResume repeats this check each time the activity comes back to the
        // front.
        loggedIn = DeviceCheck.isLoggedIn(getApplicationContext());
        // 只有已登录，才能做关注或取消关注操作，否则，引导去登录。
        if (loggedIn) {
            dispatchOperation();
        } else {
            gotoLogin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logDebug("on resume !!!!!!!!");
        // 如果还没登录，需要检测用户是否登录成功。
        if (!loggedIn) {
            boolean loginSucceeded = DeviceCheck.isLoggedIn(
                    getApplicationContext());
            // 如果onCreate中检测到未登录，跳登录后，登录失败。或者登陆后，登录成功
            // 如果登录成功
            if (loginSucceeded) {
                // 开始做对应的操作：关注还是取消关注
                dispatchOperation();
            } else {
                // 登录失败，直接退出。
                if (!firstResume) {
                    // The first resume comes straight after onCreate has opened the login screen,
                    // so finishing there would close the activity before the user could log in;
                    // only a later resume closes it.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        } else if (!firstResume) {
            // onStop cancelled the request that was sent, if any: it is sent again, or taken over
            // while the service still holds it.
            if (followRequest != null) {
                sendFollowRequest();
            } else if (cancelRequest != null) {
                sendCancelFollowRequest();
            }
        }
        // Cleared only after the checks above, so they still see the first resume as the first
        // one.
        firstResume = false;
    }

    private void dispatchOperation() {
        if (operateType == OPERATE_FOLLOW) {
            // Following is attempted only below 200 followed authors: a count of 199 sends the
            // request, while 200 or more shows the limit dialog and sends nothing. Cancelling
            // always asks for confirmation first through the follow dialog.
            if (followedCount < 200) {
                sendFollowRequest();
            } else {
                showLimitDialog();
            }
        } else if (operateType == OPERATE_CANCEL_FOLLOW) {
            showFollowDialog();
        }
    }

    /**
     * Creates the dialog once, then sets its string resources and its button and dismiss
     * listeners, each of which is given this activity.
     */
    private void initFollowDialog() {
        if (followDialog == null) {
            followDialog = new AppDialog(this);
        }
        followDialog.setContentText(2131428561);
        followDialog.setNegativeText(2131427905);
        followDialog.setTitle(2131427442);
        followDialog.setPositiveText(2131427441);
        followDialog.setPositiveButtonListener(new FollowDialogConfirmListener(this));
        followDialog.setNegativeButtonListener(new FollowDialogCancelListener(this));
        followDialog.setOnDismissListener(new FollowDialogDismissListener(this));
    }

    private void initLimitDialog() {
        if (limitDialog == null) {
            limitDialog = new AppDialog(this);
        }
        limitDialog.setContentText(2131428460);
        limitDialog.setPositiveText(2131427447);
        limitDialog.setPositiveButtonListener(new LimitDialogConfirmListener(this));
        limitDialog.setOnDismissListener(new LimitDialogDismissListener(this));
        // Only the positive button remains, so the user can just acknowledge the limit or dismiss
        // the dialog.
        limitDialog.hideNegativeButton();
    }

    /**
     * Builds the dialog on first use and skips show while it is already visible, so repeated
     * calls, such as from a later resume, don't stack dialogs.
     */
    private void showFollowDialog() {
        if (followDialog == null) {
            initFollowDialog();
        }
        if (!followDialog.isShowing()) {
            followDialog.show();
        }
    }

    private void showLimitDialog() {
        if (limitDialog == null) {
            initLimitDialog();
        }
        if (!limitDialog.isShowing()) {
            limitDialog.show();
        }
    }

    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(this, AccountLoginActivity.class);
        intent.putExtra("startFrom", 3);
        // The login screen is started with these flags and not for a result; onResume learns its
        // outcome by checking login again.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    private void sendFollowRequest() {
        logDebug("send follow author request !!!!!!!!!");
        // 如果网络不可用，提示错误。
        boolean networkAvailable = Environment.isNetworkAvailable
                (getApplicationContext());
        // With no network no request is made; a network-error code is posted so the activity
        // closes with RESULT_CANCELED along the same path as a server answer.
        if (!networkAvailable) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_WHAT_RESULT;
            msg.arg1 = RESULT_NET_ERROR;
            handler.sendMessage(msg);
            return;
        }
        // findRequest returns -1 when the service holds no request with this id; only then is a
        // new worker built, bound to a factory-made request and queued.
        if (BackgroundService.getInstance(getApplicationContext()).findRequest
                (REQUEST_ID_FOLLOW) == -1) {
            followRequest = new FollowRequest(getApplicationContext());
            followRequest.setAuthorId(authorId);
            followRequest.setForegroundWindowListener(this);
            request = RequestFactory.createRequest(REQUEST_ID_FOLLOW, null, null, null,
                    followRequest, false);
            request.setParams(new RequestParams());
            followRequest.bindRequest(request);
            BackgroundService.getInstance(getApplicationContext())
                    .addRequest(request);
        } else {
            // The service already holds a follow request, for example one still running after
            // onStop: its worker is taken over, and this activity is registered again as listener
            // so the status reaches this instance.
            request = BackgroundService.getInstance(getApplicationContext())
                    .getRequest(REQUEST_ID_FOLLOW);
            if (request != null) {
                followRequest = (FollowRequest) request.getWorker();
                request.setForegroundWindowListener(this);
                request.rebindForegroundWindow();
            }
        }
    }

    private void sendCancelFollowRequest() {
        logDebug("send cancel follow request !!!!!!!!!");
        // 如果网络不可用，提示错误。
        boolean networkAvailable = Environment.isNetworkAvailable
                (getApplicationContext());
        if (!networkAvailable) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_WHAT_RESULT;
            msg.arg1 = RESULT_NET_ERROR;
            handler.sendMessage(msg);
            return;
        }
        // Same flow as sendFollowRequest, keyed by the cancel-follow id.
        if (BackgroundService.getInstance(getApplicationContext()).findRequest
                (REQUEST_ID_CANCEL_FOLLOW) == -1) {
            cancelRequest = new CancelFollowRequest(getApplicationContext());
            cancelRequest.setForegroundWindowListener(this);
            cancelRequest.setAuthorId(authorId);
            request = RequestFactory.createRequest(REQUEST_ID_CANCEL_FOLLOW, null, null,
                    null,
                    cancelRequest, false);
            request.setParams(new RequestParams());
            cancelRequest.bindRequest(request);
            BackgroundService.getInstance(getApplicationContext()).addRequest(
                    request);
        } else {
            request = BackgroundService.getInstance(getApplicationContext())
                    .getRequest(REQUEST_ID_CANCEL_FOLLOW);
            if (request != null) {
                cancelRequest = (CancelFollowRequest) request.getWorker();
                request.setForegroundWindowListener(this);
                request.rebindForegroundWindow();
            }
        }
    }

    /**
     * Maps a result code to a toast text and an activity result: network and server errors give
     * RESULT_CANCELED, success gives RESULT_OK with the worker's status. The parameter hides the
     * resultStatus field, which is why the field is written through this.
     */
    private void showResultAndFinish(int resultStatus) {
        String text = "";
        switch (resultStatus) {
            case RESULT_NET_ERROR:
                text = getString(2131428633);
                setResult(Activity.RESULT_CANCELED);
                break;
            case RESULT_SUCCESS:
                if (operateType == OPERATE_FOLLOW) {
                    if (followRequest != null) {
                        this.resultStatus = followRequest.getResultStatus();
                    }
                    // A worker status of 2 picks one message and any other status picks the other.
                    if (this.resultStatus == 2) {
                        text = getString(2131428360);
                    } else {
                        text = getString(2131428361);
                    }
                } else if (operateType == OPERATE_CANCEL_FOLLOW) {
                    if (cancelRequest != null) {
                        this.resultStatus = cancelRequest.getResultStatus();
                    }
                    if (this.resultStatus == 2) {
                        text = getString(2131428362);
                    } else {
                        text = getString(2131428363);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra(RESULT_STATUS_CODE_EXTRA, this.resultStatus);
                setResult(Activity.RESULT_OK, intent);
                break;

            case RESULT_SERVER_ERROR:
                if (operateType == OPERATE_FOLLOW) {
                    text = getString(2131428360);
                } else if (operateType == OPERATE_CANCEL_FOLLOW) {
                    text = getString(2131428362);
                }
                setResult(Activity.RESULT_CANCELED);
                break;
        }

        // 提示结果后，关闭当前界面
        if (toast != null) {
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setText(text);
            toast.show();
        } else {
            toast = Toast.makeText(getApplicationContext(),
                    text, Toast.LENGTH_LONG);
            toast.show();
        }
        // overridePendingTransition(0, 0) right after finish turns off the closing animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Workers are cancelled whenever the activity leaves the screen, including while the login
        // screen is on top; the references are kept so onResume knows which request to send again.
        if (followRequest != null) {
            followRequest.cancel();
        }
        if (cancelRequest != null) {
            cancelRequest.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        logDebug("on destroy !!!!!!!!!!!");
        if (handler != null) {
            // Dropping queued messages keeps a result posted just before destruction from reaching
            // showResultAndFinish on a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        if (followDialog != null && followDialog.isShowing()) {
            followDialog.dismiss();
        }

        if (limitDialog != null && limitDialog.isShowing()) {
            limitDialog.dismiss();
        }
        // Unlike onStop, the references are also nulled here, so the activity holds no worker once
        // destroyed.
        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }

        if (cancelRequest != null) {
            cancelRequest.cancel();
            cancelRequest = null;
        }
        if (toast != null) {
            toast = null;
        }
        followDialog = null;
        limitDialog = null;
        request = null;
    }

    // 调试日志已关闭
    private void logDebug(String s) {
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestStatus(int responseStatus) {
        // Status 35 is the only one treated as success; any other value, including an unknown one,
        // is reported as a server error.
        switch (responseStatus) {
            case 35:
                Message msg = handler.obtainMessage();
                msg.what = MSG_WHAT_RESULT;
                msg.arg1 = RESULT_SUCCESS;
                handler.sendMessage(msg);
                break;
            default:
                msg = handler.obtainMessage();
                msg.what = MSG_WHAT_RESULT;
                msg.arg1 = RESULT_SERVER_ERROR;
                handler.sendMessage(msg);
                break;
        }
    }

    @Override
    public void onRequestSuccess() {

    }

    @Override
    public void onRequestFailed() {

    }

    @Override
    public void onRequestComplete() {
    }

    @Override
    public void onRequestCancelled() {

    }
}
