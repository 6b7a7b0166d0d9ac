package unnamed;

import android.view.View;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettingsLauncher;

/**
 * The cancel button of the settings launcher's dialog: closes the dialog, and its dismiss listener
 * the launcher, without the settings.
 */
public class SettingsNegativeClickListener implements View.OnClickListener {
    private final SogouIMESettingsLauncher mLauncher;

    public SettingsNegativeClickListener(SogouIMESettingsLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onClick(View v) {
        SogouIMESettingsLauncher.getDialog(mLauncher).dismiss();
    }
}
