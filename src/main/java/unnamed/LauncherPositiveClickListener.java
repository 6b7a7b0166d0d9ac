package unnamed;

import android.view.View;

import com.sohu.inputmethod.sogou.meitu.SogouIMELauncher;

/**
 * The OK button of the launcher's dialog: goes on with the launcher's routing, then closes the
 * dialog.
 */
public class LauncherPositiveClickListener implements View.OnClickListener {
    private final SogouIMELauncher mLauncher;

    public LauncherPositiveClickListener(SogouIMELauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onClick(View v) {
        SogouIMELauncher.doTransferActionBody(mLauncher, mLauncher, null);
        SogouIMELauncher.getDialog(mLauncher).dismiss();
    }
}
