package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.meitu.SogouIME;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The keyboard height (the bar stores its level): the height is no longer the standard one, and a
 * running keyboard is laid out again.
 */
public class KeyboardHeightChangeListener implements Preference.OnPreferenceChangeListener {
    private final SogouIMESettings settings;

    public KeyboardHeightChangeListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingManager.getInstance(settings).setKeyboardHeightDefault(false, false, true);
        if (SogouIME.instance != null) {
            SogouIME.instance.switchKeyboard(true);
        }
        return true;
    }
}
