package unnamed;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Cloud input: the option of using it on mobile data can be set only while it is on.
 */
public class CloudDictClickListener implements Preference.OnPreferenceClickListener {
    private final SogouIMESettings settings;

    public CloudDictClickListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        settings.findPreference(settings.getString(R.string.pref_cloud_mobile_data))
                .setEnabled(((CheckBoxPreference) preference).isChecked());
        return true;
    }
}
