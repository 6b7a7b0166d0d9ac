package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.sogou.meitu.SogouIME;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Hiding the shortcut keys (the box stores it): a running keyboard is laid out again.
 */
public class ShortcutChangeListener implements Preference.OnPreferenceChangeListener {
    private final SogouIMESettings settings;

    public ShortcutChangeListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (SogouIME.instance != null) {
            SogouIME.instance.switchKeyboard(true);
        }
        return true;
    }
}
