/*
 * Lets a logged-in user pick a reward amount for an author's item, places a reward order through
 * the background service, then pays it and shows the outcome. onCreate reads the author, item and
 * entry point from the intent, and once login is confirmed (at once, or in onResume after the
 * login screen) it posts the message that opens the amount popup. Submitting leads to
 * sendRewardRequest, and the request reports back through onRequestFinish. pay hands the order's
 * parameters to the pay SDK, whose callback reaches handleResult. Every UI step goes through
 * mHandler messages, and the static helpers expose private steps and state to the handler, popup,
 * pay callback and dialog listener classes. mNeedFinish and mIsRequestSent are the shared flags
 * that decide whether the screen closes and whether another submit is accepted.
 */
package com.sohu.inputmethod.sogou.author;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sogou.pay.sdk.Constants;
import com.sogou.pay.sdk.PayManager;
import com.sohu.inputmethod.account.AccountLoginActivity;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.sogou.Environment;
import com.sohu.inputmethod.sogou.R;

import java.util.Map;

import unnamed.DeviceCheck;
import unnamed.BackgroundRequest;
import unnamed.RequestFactory;
import unnamed.ForegroundWindowListener;
import unnamed.RewardHandler;
import unnamed.RewardWindowDismissListener;
import unnamed.PayCallback;
import unnamed.PayResultDismissListener;
import unnamed.PayResultButtonListener;
import unnamed.RewardRequest;
import unnamed.RewardPopupWindow;
import unnamed.RequestParams;

/**
 * Acts as its own click listener for the popup's four amount options, submit and close views, and
 * as the foreground listener of the reward request, so the order outcome arrives in
 * onRequestFinish.
 */
public class AuthorRewardActivity extends Activity implements View.OnClickListener, ForegroundWindowListener {

    /**
     * Application context taken in onCreate; used to inflate the popup and for the statistics
     * counters, and set to null in releaseResources.
     */
    private Context mContext;

    private String mAuthorId;

    private String mAuthorName;

    private String mItemId;

    private String mItemType;

    /**
     * Entry point from the start_from extra, -1 when absent: 1 gives item type expr, 2 or 3 give
     * skin, any other value leaves mItemType null; it also picks which statistics counters are
     * bumped.
     */
    private int mStartFrom;

    /**
     * The popup is shown against this view at its top-left corner with no offset.
     */
    private View mAnchorView;

    private View mAmountOption1View;

    private View mAmountOption3View;

    private View mAmountOption6View;

    private View mAmountOption12View;

    private TextView mAmountText;

    private Button mSubmitButton;

    private View mCloseView;

    private ImageView mPayResultIcon;

    private TextView mPayResultText;

    /**
     * Set by the four options to 1, 3, 6 or 12 and 0 until one is clicked; sent as a string in the
     * reward request and formatted into the success text.
     */
    private int mRewardAmount;

    /**
     * Either built in sendRewardRequest or, when a request with id 140 is already queued, fetched
     * from the background service.
     */
    private BackgroundRequest mRequest;

    private RewardRequest mRewardRequest;

    private Toast mToast;

    private PopupWindow mRewardWindow;

    private Dialog mPayResultDialog;

    /**
     * Last status passed to handleResult; -1 until a pay result arrives.
     */
    private int mStatusCode = -1;

    /**
     * Checked in onCreate, rechecked in onResume while false, and cleared when the request reports
     * code 130.
     */
    private boolean mLogin;

    /**
     * True only until the first onResume, so the resume that directly follows onCreate does not
     * close the activity while the login screen is opening.
     */
    private boolean mFirstLaunch;

    /**
     * Read by the handler through isNeedFinish; showStatusToast finishes the activity while it is
     * true. The close button, the no-network and pay-parameter failures and status 1002 set it;
     * onRequestFinish clears it.
     */
    private boolean mNeedFinish = true;

    /**
     * Stops a second submit tap from sending another request; set by requestReward, kept true only
     * for an order result (35) and cleared by any pay result in handleResult.
     */
    private boolean mIsRequestSent = false;

    /**
     * Built with this activity, so every posted message is handled with access to it through the
     * static helpers below.
     */
    private Handler mHandler = new RewardHandler(this);

    // For the handler, the popup, the pay callback and the result dialog's listeners
    public static void openRewardWindow(AuthorRewardActivity activity) {
        activity.showRewardWindow();
    }

    /**
     * The flag is set before the request goes out, so submit taps are ignored until
     * onRequestFinish or handleResult resets it.
     */
    public static void requestReward(AuthorRewardActivity activity) {
        activity.mIsRequestSent = true;
        activity.sendRewardRequest();
    }

    public static void startPay(AuthorRewardActivity activity) {
        activity.pay();
    }

    public static void showPayResult(AuthorRewardActivity activity, int flag) {
        activity.showPayResultDialog(flag);
    }

    public static void showStatus(AuthorRewardActivity activity, int code) {
        activity.showStatusToast(code);
    }

    public static void gotoLogin(AuthorRewardActivity activity) {
        activity.startLoginActivity();
    }

    public static void deliverPayResult(AuthorRewardActivity activity, int status, String message,
            Map data) {
        activity.handleResult(status, message, data);
    }

    public static boolean isNeedFinish(AuthorRewardActivity activity) {
        return activity.mNeedFinish;
    }

    public static Dialog getPayResultDialog(AuthorRewardActivity activity) {
        return activity.mPayResultDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so the title is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2130903068);
        mAnchorView = findViewById(R.id.anchor_view);

        mContext = getApplicationContext();

        Intent intent = getIntent();
        // Set before the login check so the onResume that follows this onCreate is treated as the
        // first one.
        mFirstLaunch = true;
        if (intent != null) {
            mAuthorId = intent.getStringExtra("author_id");
            mAuthorName = intent.getStringExtra("author_name");
            mItemId = intent.getStringExtra("item_id");
            // For example start_from 3 gives mItemType skin, while 0 or a missing extra (-1)
            // leaves it null.
            mStartFrom = intent.getIntExtra("start_from", -1);
            if (mStartFrom == 1) {
                mItemType = "expr";
            } else if (mStartFrom == 3
                    || mStartFrom == 2) {
                mItemType = "skin";
            }

            log("mAuthorId = " + mAuthorId + " , mAuthorName = " + mAuthorName + ", itemType = "
                    + mItemType + " , itemId = " + mItemId);
        }

        mLogin = DeviceCheck.isLoggedIn(getApplicationContext());
        if (mLogin) {
            // message 4 shows the reward window
            mHandler.sendEmptyMessageDelayed(4, 20);
        } else {
            startLoginActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only rechecks while not logged in. A user returning from the login screen still logged
        // out gets the activity closed, but not on the first resume after onCreate.
        if (!mLogin) {
            mLogin = DeviceCheck.isLoggedIn(getApplicationContext());
            if (mLogin) {
                mHandler.sendEmptyMessageDelayed(4, 20);
            } else if (!mFirstLaunch) {
                finish();
                // Both animation ids are 0, so the activity closes without a transition.
                overridePendingTransition(0, 0);
            }
        }
        mFirstLaunch = false;
    }

    private void createRewardWindow() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with a null parent, so the popup's size comes from the MATCH_PARENT values
        // passed to the window below.
        View contentView = inflater.inflate(2130903365, null);

        mAmountOption1View = contentView.findViewById(R.id.amount_option_1);
        mAmountOption3View = contentView.findViewById(R.id.amount_option_3);
        mAmountOption6View = contentView.findViewById(R.id.amount_option_6);
        mAmountOption12View = contentView.findViewById(R.id.amount_option_12);
        mAmountText = (TextView) contentView.findViewById(R.id.amount_text);
        mSubmitButton = (Button) contentView.findViewById(R.id.submit_reward);
        mCloseView = contentView.findViewById(R.id.close);

        // All six views route to onClick, which switches on the view id.
        mAmountOption1View.setOnClickListener(this);
        mAmountOption3View.setOnClickListener(this);
        mAmountOption6View.setOnClickListener(this);
        mAmountOption12View.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        mCloseView.setOnClickListener(this);

        mRewardWindow = new RewardPopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        // Outside touches may dismiss the popup, and focus lets its views take input; the dismiss
        // listener is given this activity.
        mRewardWindow.setOutsideTouchable(true);
        mRewardWindow.setFocusable(true);
        mRewardWindow.setOnDismissListener(new RewardWindowDismissListener(this));

        // On Android releases before Marshmallow, PopupWindow only reacts to outside touches and
        // back presses when it has a background drawable.
        mRewardWindow.setBackgroundDrawable(mContext.getResources().getDrawable(2130838907));
    }

    private void showRewardWindow() {
        log("showRewardWindow~~~~~~~~");
        // Built lazily on the first call and reused; the isShowing check keeps a repeated message
        // from showing it twice.
        if (mRewardWindow == null) {
            createRewardWindow();
        }

        if (mRewardWindow != null && !mRewardWindow.isShowing()) {
            mRewardWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AccountLoginActivity.class);
        // The login screen gets startFrom 3; CLEAR_TOP brings a login activity already in the task
        // to the top instead of stacking another.
        intent.putExtra("startFrom", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void sendRewardRequest() {
        log("send reward author request !!!!!!!!!");
        // Without network a toast is shown, the finish flag is set and message 5 is posted, and no
        // request is built.
        if (!Environment.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(2131430473),
                    Toast.LENGTH_LONG).show();

            mNeedFinish = true;
            mHandler.sendEmptyMessage(5);
        } else {

            // 140 identifies the reward request in the background service
            if (BackgroundService.getInstance(getApplicationContext()).findRequest(
                    140) == -1) {
                // No request with id 140 is queued: a new worker is built from the account id,
                // author, item type, amount as a string (for example "6") and item id, then
                // wrapped and queued with this activity as its listener.
                mRewardRequest = new RewardRequest(getApplicationContext(), SettingManager
                        .getInstance(getApplicationContext()).getAccountId(), mAuthorId, mItemType,
                        mRewardAmount + "", mItemId);
                mRewardRequest.setForegroundWindowListener(this);
                mRequest = RequestFactory.createRequest(140, null,
                        null, null, mRewardRequest, false);
                mRequest.setParams(new RequestParams());
                // The worker is bound to its wrapper before the wrapper is queued.
                mRewardRequest.bindRequest(mRequest);
                BackgroundService.getInstance(getApplicationContext()).addRequest(mRequest);
            } else {
                // A request is already queued: it and its worker are reused instead of queueing a
                // duplicate, and this activity is set again as its listener.
                mRequest = BackgroundService.getInstance(getApplicationContext()).getRequest(
                        140);
                if (mRequest != null) {
                    mRewardRequest = (RewardRequest) mRequest.getWorker();
                    mRequest.setForegroundWindowListener(this);
                    mRequest.rebindForegroundWindow();
                }
            }
        }
    }

    private void pay() {
        // Expects mRewardRequest to be set by an earlier sendRewardRequest; the map holds the
        // order's pay parameters.
        Map<String, String> map = mRewardRequest.getPayParams();
        if (map != null) {

            // set the environment
            Constants.IS_ONLINE = true;

            // Only a map with a sign entry goes to the pay SDK, with a PayCallback for this
            // activity. A map without it, or no map, ends like the other failure paths: finish
            // flag set and message 5 posted.
            if (map.containsKey("sign")) {
                PayManager.getInstance(getApplicationContext()).payWithSogouPayOrder(this, map,
                        new PayCallback(this));
            } else {
                mNeedFinish = true;
                mHandler.sendEmptyMessage(5);
            }
        } else {
            mNeedFinish = true;
            mHandler.sendEmptyMessage(5);
        }

    }

    private void createPayResultDialog() {
        // Built once with a custom theme. Tapping outside dismisses it, and both the dismiss
        // listener and the button listener are given this activity.
        mPayResultDialog = new Dialog(this, 2131361814);
        View layout = getLayoutInflater().inflate(2130903364, null);
        mPayResultIcon = (ImageView) layout.findViewById(R.id.pay_result_flag);
        mPayResultText = (TextView) layout.findViewById(R.id.pay_result_text);
        Button button = (Button) layout.findViewById(R.id.pay_result_button);

        mPayResultDialog.setContentView(layout);

        mPayResultDialog.setCanceledOnTouchOutside(true);
        mPayResultDialog.setOnDismissListener(new PayResultDismissListener(this));

        button.setOnClickListener(new PayResultButtonListener(this));
    }

    private void showPayResultDialog(int flag) {

        // The reward popup is dismissed first so the dialog is not shown over it.
        if (mRewardWindow != null && mRewardWindow.isShowing()) {
            mRewardWindow.dismiss();
        }

        if (mPayResultDialog == null) {
            createPayResultDialog();
        }

        // A dialog already showing is left unchanged. Flag 0 shows the success icon and text with
        // the chosen amount, e.g. 6 after the 6 option; any other flag shows the failure icon and
        // text.
        if ((mPayResultDialog != null) && (mPayResultIcon != null) && (mPayResultText != null)
                && !mPayResultDialog.isShowing()) {
            if (flag == 0) {
                log("SHOW PAY SUCCESS DIALOG");
                mPayResultIcon.setImageResource(2130838568);
                mPayResultText.setText(getResources().getString(2131429361,
                        mRewardAmount));
            } else {
                log("SHOW PAY FAILED DIALOG");
                mPayResultIcon.setImageResource(2130838567);
                mPayResultText.setText(getResources().getString(2131429360));
            }

            // show throws if the activity window is already gone; the exception is dropped and the
            // result is then just not shown.
            try {
                mPayResultDialog.show();
            } catch (Exception e) {

            }

        }
    }

    private void enableSubmitButton() {
        // Null until the popup exists. Once an amount is picked, the button is enabled with its
        // active background and text colour.
        if (mSubmitButton != null) {
            mSubmitButton.setEnabled(true);
            mSubmitButton.setBackgroundDrawable(getResources().getDrawable(
                    2130837607));
            mSubmitButton.setTextColor(getResources().getColor(2131558840));
        }
    }

    private void showStatusToast(int code) {

        String result = "";

        // Codes 130 and 1002 have their own messages; any other code shows an empty text.
        switch (code) {
            case 130:
                result = getString(2131428365);
                break;
            case 1002:
                result = getString(2131428545);
                break;
            default:
                break;
        }

        // One toast is reused, so a new status replaces the text instead of queueing another
        // toast.
        if (mToast != null) {
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setText(result);
            mToast.show();
        } else {
            mToast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
            mToast.show();
        }

        // Closes the activity only while mNeedFinish is true; after onRequestFinish cleared it,
        // the screen stays open behind the toast.
        if (mNeedFinish) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back dismisses the popup and closes the activity without a transition; the event still
        // goes to the superclass for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mRewardWindow != null && mRewardWindow.isShowing()) {
                mRewardWindow.dismiss();
            }
            finish();
            overridePendingTransition(0, 0);
        }

        return super.onKeyDown(keyCode, event);
    }

    private void handleResult(int status, String message, Map data) {

        log("status = " + status + " , message = " + message + " , data = " + data);

        // The request flag is cleared so submit works again after any pay result.
        mStatusCode = status;
        mIsRequestSent = false;
        Message msg = mHandler.obtainMessage();

        // The status travels in arg1 with the message.
        msg.arg1 = status;

        switch (status) {
            // Success posts message 1 with arg1 0 and bumps the pay-success counter for entry
            // point 1, 2 or 3; the early return keeps the send below from posting a second
            // message.
            case 0:
                msg.what = 1;

                switch (mStartFrom) {
                    case 1:
                        StatisticsData.getInstance(mContext);
                        StatisticsData.counters[1578]++;
                        break;
                    case 2:
                        StatisticsData.getInstance(mContext);
                        StatisticsData.counters[1571]++;
                        break;
                    case 3:
                        StatisticsData.getInstance(mContext);
                        StatisticsData.counters[1574]++;
                        break;
                    default:
                        break;
                }

                mHandler.sendMessage(msg);

                return;

            // 1002 posts message 2 and sets the finish flag; any other status posts message 1 with
            // that status in arg1.
            case 1002:
                msg.what = 2;
                mNeedFinish = true;
                break;
            default:
                msg.what = 1;
                break;
        }

        mHandler.sendMessage(msg);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The reward request is cancelled each time the activity stops, including when another
        // activity covers this one.
        if (mRewardRequest != null) {
            mRewardRequest.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("on destroy !!!!!!!!!!!");
        releaseResources();
    }

    private void releaseResources() {

        // Pending messages are removed first, so none are handled after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // Cancelled here as well, since onStop may not have run, then dropped.
        if (mRewardRequest != null) {
            mRewardRequest.cancel();
            mRewardRequest = null;
        }

        mToast = null;

        if (mPayResultDialog != null && mPayResultDialog.isShowing()) {
            mPayResultDialog.dismiss();
        }

        if (mRewardWindow != null && mRewardWindow.isShowing()) {
            mRewardWindow.dismiss();
        }

        // The popup and dialog views are released before the popup window itself.
        Environment.unbindDrawablesAndRecycle(mSubmitButton);
        Environment.unbindDrawablesAndRecycle(mAmountOption1View);
        Environment.unbindDrawablesAndRecycle(mAmountOption3View);
        Environment.unbindDrawablesAndRecycle(mAmountOption6View);
        Environment.unbindDrawablesAndRecycle(mAmountOption12View);
        Environment.unbindDrawablesAndRecycle(mAmountText);
        Environment.unbindDrawablesAndRecycle(mPayResultIcon);
        Environment.unbindDrawablesAndRecycle(mPayResultText);

        Environment.releasePopupWindow(mRewardWindow);

        mPayResultDialog = null;

        mRequest = null;

        mContext = null;
    }

    // Debug logging is disabled.
    private void log(String string) {
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestProgress() {

    }

    @Override
    public void onRequestPause() {

    }

    @Override
    public void onRequestResume() {

    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public void onRequestFinish(int errorCode) {

        // After any request result the screen stays open, and message 5 is posted first for every
        // code.
        mNeedFinish = false;
        // Only an order (35) goes on to the payment; without one the user may submit again.
        mIsRequestSent = errorCode == 35;
        mHandler.sendEmptyMessage(5);
        switch (errorCode) {
            case 35:
                log("InternetConnection.DOWNLOAD_DATA_SUCCESS =====================");

                // Code 35 means an order came back; message 0 is posted with no arguments.
                mHandler.sendEmptyMessage(0);
                break;
            case 130:
                // Code 130 is treated as logged out: mLogin is cleared so the next onResume
                // rechecks it, then a message 2 carrying 130 and a message 6 are posted in that
                // order.
                mLogin = false;
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = 130;
                mHandler.sendMessage(msg);
                mHandler.sendEmptyMessage(6);
                break;
            default:
                log("InternetConnection.PARSE_JSON_ERROR =====================");

                // Any other code is passed on as message 1 with arg1 2, the same what value
                // handleResult uses for a failed pay result.
                msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = 2;
                mHandler.sendMessage(msg);

                break;
        }

    }

    @Override
    public void onClick(View v) {

        // Each amount option stores its amount, selects only its own view, formats the amount into
        // the text and enables submit; e.g. the 12 option sets mRewardAmount to 12 and leaves the
        // other three unselected.
        switch (v.getId()) {
            case R.id.close:
                // Close sets the finish flag and posts message 5, the same pair used by the
                // failure paths.
                mNeedFinish = true;
                mHandler.sendEmptyMessage(5);
                break;
            case R.id.amount_option_1:
                mRewardAmount = 1;
                mAmountOption1View.setSelected(true);
                mAmountOption3View.setSelected(false);
                mAmountOption6View.setSelected(false);
                mAmountOption12View.setSelected(false);
                mAmountText.setText(getResources().getString(2131428531,
                        mRewardAmount));
                enableSubmitButton();
                break;
            case R.id.amount_option_3:
                mRewardAmount = 3;
                mAmountOption1View.setSelected(false);
                mAmountOption3View.setSelected(true);
                mAmountOption6View.setSelected(false);
                mAmountOption12View.setSelected(false);
                mAmountText.setText(getResources().getString(2131428531,
                        mRewardAmount));
                enableSubmitButton();
                break;
            case R.id.amount_option_6:
                mRewardAmount = 6;
                mAmountOption1View.setSelected(false);
                mAmountOption3View.setSelected(false);
                mAmountOption6View.setSelected(true);
                mAmountOption12View.setSelected(false);
                mAmountText.setText(getResources().getString(2131428531,
                        mRewardAmount));
                enableSubmitButton();
                break;
            case R.id.amount_option_12:
                mRewardAmount = 12;
                mAmountOption1View.setSelected(false);
                mAmountOption3View.setSelected(false);
                mAmountOption6View.setSelected(false);
                mAmountOption12View.setSelected(true);
                mAmountText.setText(getResources().getString(2131428531,
                        mRewardAmount));
                enableSubmitButton();
                break;
            case R.id.submit_reward:

                // The submit counter for the entry point is bumped on every tap, even when the
                // request below is skipped.
                switch (mStartFrom) {
                    case 1:
                        StatisticsData.getInstance(mContext);
                        StatisticsData.counters[1577]++;
                        break;
                    case 2:
                        StatisticsData.getInstance(mContext);
                        StatisticsData.counters[1570]++;
                        break;
                    case 3:
                        StatisticsData.getInstance(mContext);
                        StatisticsData.counters[1573]++;
                        break;
                    default:
                        break;
                }

                // Taps while a request or order is pending are ignored; onRequestFinish resets the
                // flag for non-order codes and handleResult for any pay result.
                if (!mIsRequestSent) {
                    // message 3 sends the reward request
                    mHandler.sendEmptyMessage(3);
                }
                break;
        }

    }

}
