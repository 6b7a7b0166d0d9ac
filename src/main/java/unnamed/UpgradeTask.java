package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMEHomeActivity;

/**
 * Fetches the upgrade data for the home screen, marked as the home's running upgrade meanwhile.
 * A popup it brings shows when the home next resumes.
 */
public class UpgradeTask extends Thread {
    private final SogouIMEHomeActivity mActivity;

    public UpgradeTask(SogouIMEHomeActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        SogouIMEHomeActivity.setUpgradeRunning(mActivity, true);
        try {
            SogouRequestManager.getInstance(mActivity.getApplicationContext()).fetchUpgradeData();
        } finally {
            SogouIMEHomeActivity.setUpgradeRunning(mActivity, false);
        }
    }
}
