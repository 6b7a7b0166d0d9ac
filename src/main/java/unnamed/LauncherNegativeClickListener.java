package unnamed;

import android.view.View;

import com.sohu.inputmethod.sogou.meitu.SogouIMELauncher;

/**
 * The cancel button of the launcher's dialog: closes the dialog, and its dismiss listener the
 * launcher.
 */
public class LauncherNegativeClickListener implements View.OnClickListener {
    private final SogouIMELauncher mLauncher;

    public LauncherNegativeClickListener(SogouIMELauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onClick(View v) {
        SogouIMELauncher.getDialog(mLauncher).dismiss();
    }
}
