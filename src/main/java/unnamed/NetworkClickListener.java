/*
 * On a click, passes the checkbox's state to SettingManager as the network option and reports the
 * click as handled.
 */
package unnamed;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The use of the network.
 */
public class NetworkClickListener implements Preference.OnPreferenceClickListener {
    private final SogouIMESettings settings;

    public NetworkClickListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The checkbox has already toggled when the click arrives, so isChecked gives the new
        // state.
        SettingManager.getInstance(settings).setNetworkOption(
                ((CheckBoxPreference) preference).isChecked(), true);
        return true;
    }
}
