package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMEHomeActivity;

/**
 * Shows the home screen's "home" popup, unless an upgrade task runs: the popup counts as the
 * running upgrade until it is dismissed.
 */
public class PopupTask extends Thread {
    private final SogouIMEHomeActivity mActivity;

    public PopupTask(SogouIMEHomeActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (SogouIMEHomeActivity.isUpgradeRunningOf(mActivity)) {
            return;
        }
        SogouIMEHomeActivity.setUpgradeRunning(mActivity, true);
        UpgradeInfo info = SogouRequestManager.getInstance(mActivity.getApplicationContext())
                .getPopupInfo("home");
        SogouIMEHomeActivity.getUiHandler(mActivity)
                .obtainMessage(UiHandler.MSG_SHOW_POPUP, info).sendToTarget();
    }
}
