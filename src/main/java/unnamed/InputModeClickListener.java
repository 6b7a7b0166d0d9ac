package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * A radio of the input modes: the mode is stored and the screen shows it.
 */
public class InputModeClickListener implements Preference.OnPreferenceClickListener {
    private final SogouIMESettings settings;
    private final String mode;

    public InputModeClickListener(SogouIMESettings settings, String mode) {
        this.settings = settings;
        this.mode = mode;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SettingManager.getInstance(settings).setInputMode(mode, false, true);
        SogouIMESettings.updateModeSelectionOf(settings);
        return true;
    }
}
