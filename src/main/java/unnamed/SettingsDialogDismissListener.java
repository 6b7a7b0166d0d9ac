package unnamed;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettingsLauncher;

/**
 * The settings launcher's dialog closed: this build's version is stored as the settings' version,
 * so the dialog shows once, and the launcher forgets the dialog and closes.
 */
public class SettingsDialogDismissListener implements DialogInterface.OnDismissListener {
    private final SogouIMESettingsLauncher mLauncher;

    public SettingsDialogDismissListener(SogouIMESettingsLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PreferenceManager.getDefaultSharedPreferences(mLauncher).edit()
                .putString(mLauncher.getString(R.string.pref_settings_version),
                        mLauncher.getString(R.string.build_version))
                .apply();
        SogouIMESettingsLauncher.setDialog(mLauncher, null);
        mLauncher.finish();
    }
}
