package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.sogou.R;

import java.util.Collections;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks in the background whether the server offers a newer version of the app than this build
 * ({"version_code": 2, "version_name": "1.1", "description": "..."}). Then it sends
 * MSG_UPDATE_AVAILABLE with that answer to its handler, whose screen shows showPrompt; otherwise
 * MSG_NO_UPDATE, with arg1 1 when the server gave no answer that can be read.
 */
public class UpdateChecker extends BaseRequestController {
    public static final int MSG_UPDATE_AVAILABLE = 6;
    public static final int MSG_NO_UPDATE = 7;
    /** The type of the check's request in BackgroundService. */
    public static final int REQUEST_TYPE = 148;

    private volatile Handler mHandler;

    public UpdateChecker(Context context, Handler handler) {
        super(context);
        mHandler = handler;
        mIC = new ProductHttpClient(context, null);
    }

    /** A check the user asked for on the screen, which shows the answer whatever it is. */
    public UpdateChecker(final Activity activity) {
        this(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (activity.isFinishing()) {
                    return;
                }
                if (msg.what == MSG_UPDATE_AVAILABLE) {
                    showPrompt(activity, (JSONObject) msg.obj);
                } else {
                    Toast.makeText(activity, msg.arg1 == 1 ? R.string.update_failed
                            : R.string.update_none, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void check() {
        BackgroundRequest request = RequestFactory.createRequest(REQUEST_TYPE, null, null, null,
                this, false);
        bindRequest(request);
        BackgroundService.getInstance(mContext).addRequest(request);
    }

    @Override
    public void onWork(HttpClient client, BackgroundRequest request) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        Message answer = handler.obtainMessage(MSG_NO_UPDATE, 1, 0);
        if (mIC.request(mContext.getString(R.string.update_check_url),
                Collections.<String, String>emptyMap()) == 200) {
            try {
                JSONObject latest = new JSONObject(mIC.getBody());
                long installed = mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0).versionCode;
                answer = latest.optLong("version_code") > installed
                        ? handler.obtainMessage(MSG_UPDATE_AVAILABLE, latest)
                        : handler.obtainMessage(MSG_NO_UPDATE, 0, 0);
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                // no answer that can be read
            }
        }
        if (mHandler != null) {
            answer.sendToTarget();
        }
    }

    /**
     * Stops the check; its result goes nowhere.
     */
    @Override
    public void cancel() {
        mHandler = null;
        if (mRequest != null) {
            mRequest.setAction(BackgroundRequest.ACTION_CANCEL);
        }
        mIC.cancelRequest();
    }

    public void release() {
        cancel();
    }

    /**
     * Offers the newer version: Update opens the app's page in the app store.
     */
    public static void showPrompt(final Activity activity, JSONObject latest) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title,
                        latest.optString("version_name")))
                .setMessage(latest.optString("description"))
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // no app store on the device
                        }
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }
}
