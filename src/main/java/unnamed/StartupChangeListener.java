/*
 * When the status bar icon box is switched on, reads the stored icon mode string and applies it to
 * SettingManager as a number. Switching the box off changes nothing here.
 */
package unnamed;

import android.preference.Preference;
import android.preference.PreferenceManager;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The status bar icon: turned on again, it shows as its stored mode (or the default mode) says.
 */
public class StartupChangeListener implements Preference.OnPreferenceChangeListener {
    private final SogouIMESettings settings;

    public StartupChangeListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is the box's coming state, boxed as a Boolean.
        if ((Boolean) newValue) {
            String mode = PreferenceManager.getDefaultSharedPreferences(settings).getString(
                    settings.getString(R.string.pref_status_icon_mode),
                    settings.getString(R.string.status_icon_mode_default));
            // The stored mode must be a decimal string such as "1"; anything else makes parseInt
            // throw NumberFormatException.
            SettingManager.getInstance(settings).setStatusNotifyMode(Integer.parseInt(mode));
        }
        // Returning true lets the box store its new value.
        return true;
    }
}
