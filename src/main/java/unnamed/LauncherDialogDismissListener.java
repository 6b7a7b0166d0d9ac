package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.sogou.meitu.SogouIMELauncher;

/**
 * The launcher's dialog closed: the launcher forgets it and closes too.
 */
public class LauncherDialogDismissListener implements DialogInterface.OnDismissListener {
    private final SogouIMELauncher mLauncher;

    public LauncherDialogDismissListener(SogouIMELauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SogouIMELauncher.setDialog(mLauncher, null);
        mLauncher.finish();
    }
}
