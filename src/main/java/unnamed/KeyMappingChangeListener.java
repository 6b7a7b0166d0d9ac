package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The user's own key mapping: on, the engine uses the user's data (parameter 29 is 0); off, that
 * data is shut down (29 is 1).
 */
public class KeyMappingChangeListener implements Preference.OnPreferenceChangeListener {
    private final SogouIMESettings settings;

    public KeyMappingChangeListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean enabled = (Boolean) newValue;
        IMEInterface engine = IMEInterface.getInstance(settings);
        engine.setShutDownUsrData(!enabled);
        engine.setParameter(29, enabled ? 0 : 1);
        return true;
    }
}
