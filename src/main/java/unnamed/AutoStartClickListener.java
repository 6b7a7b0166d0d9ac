/*
 * Stores the checkbox's state as the auto-start setting through SettingManager each time the
 * preference is clicked.
 */
package unnamed;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Starting with the phone.
 */
public class AutoStartClickListener implements Preference.OnPreferenceClickListener {
    private final SogouIMESettings settings;

    public AutoStartClickListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // By the time this click callback runs, the box has already toggled, so isChecked gives
        // the new value.
        SettingManager.getInstance(settings).setAutoStartEnabled(
                ((CheckBoxPreference) preference).isChecked(), false, true);
        // Returning true marks the click as handled.
        return true;
    }
}
