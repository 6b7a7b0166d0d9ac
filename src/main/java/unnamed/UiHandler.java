/*
 * Main-thread handler of the home screen. It refreshes all four tab badges, shows an upgrade popup
 * whose dismissal clears the screen's running-upgrade flag, and shows the update prompt for an
 * UpdateChecker answer. It holds the screen weakly and drops every message once the screen is gone
 * or finishing.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sohu.inputmethod.sogou.meitu.SogouIMEHomeActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The home screen's main-thread handler: refreshes the tab badges, shows the upgrade popup and
 * the update prompt, while the screen is not closing.
 */
public class UiHandler extends Handler {
    public static final int MSG_REFRESH_BADGES = 1;
    /** obj: the UpgradeInfo of the popup. */
    public static final int MSG_SHOW_POPUP = 5;

    /**
     * Held weakly so that queued messages do not keep a closed screen in memory.
     */
    private final WeakReference<SogouIMEHomeActivity> mActivity;

    public UiHandler(SogouIMEHomeActivity activity) {
        // Bound to the main looper, so messages sent from any thread are handled on the UI thread.
        super(Looper.getMainLooper());
        mActivity = new WeakReference<SogouIMEHomeActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        final SogouIMEHomeActivity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_REFRESH_BADGES:
                SogouIMEHomeActivity.refreshFirstBadgeOf(activity);
                SogouIMEHomeActivity.refreshSecondBadgeOf(activity);
                SogouIMEHomeActivity.refreshThirdBadgeOf(activity);
                SogouIMEHomeActivity.refreshFourthBadgeOf(activity);
                break;
            case MSG_SHOW_POPUP: {
                UpgradeInfo info = (UpgradeInfo) msg.obj;
                new AlertDialog.Builder(activity).setTitle(info.title).setMessage(info.message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Runs however the popup closes, by OK or otherwise, and clears
                                // the same flag that UpgradeTask clears when its fetch ends.
                                SogouIMEHomeActivity.setUpgradeRunning(activity, false);
                            }
                        }).show();
                break;
            }
            // This is UpdateChecker's value 6, which differs from 1 and 5 here, so both kinds of
            // message can share this handler.
            case UpdateChecker.MSG_UPDATE_AVAILABLE:
                UpdateChecker.showPrompt(activity, (JSONObject) msg.obj);
                break;
        }
    }
}
