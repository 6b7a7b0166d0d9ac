package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.sogou.meitu.SogouIME;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Voice input (the box stores it): a running keyboard is laid out again, with or without its
 * voice key.
 */
public class VoiceClickListener implements Preference.OnPreferenceClickListener {
    private final SogouIMESettings settings;

    public VoiceClickListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (SogouIME.instance != null) {
            SogouIME.instance.switchKeyboard(true);
        }
        return true;
    }
}
