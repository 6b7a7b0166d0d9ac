package unnamed;

import android.content.Intent;
import android.view.View;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettingsLauncher;

/**
 * The OK button of the settings launcher's dialog: opens the settings, then closes the dialog.
 */
public class SettingsPositiveClickListener implements View.OnClickListener {
    private final SogouIMESettingsLauncher mLauncher;

    public SettingsPositiveClickListener(SogouIMESettingsLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onClick(View v) {
        mLauncher.startActivity(new Intent(mLauncher, SogouIMESettings.class));
        SogouIMESettingsLauncher.getDialog(mLauncher).dismiss();
    }
}
