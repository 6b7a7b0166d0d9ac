package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The user dictionary: turned on again, its words come back among the candidates.
 */
public class UserDictChangeListener extends CandidateOptionChangeListener {
    public UserDictChangeListener(SogouIMESettings settings) {
        super(settings);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ((Boolean) newValue) {
            SettingManager.getInstance(settings).restoreUserDict();
        }
        return super.onPreferenceChange(preference, newValue);
    }
}
