package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIME;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Switches the running keyboard between online and offline input; the entry's title says which is
 * on.
 */
public class SogouModeClickListener implements Preference.OnPreferenceClickListener {
    private final SogouIMESettings settings;

    public SogouModeClickListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SogouIME.onlineMode = !SogouIME.onlineMode;
        preference.setTitle(SogouIME.onlineMode ? R.string.online_mode_on : R.string.online_mode_off);
        return true;
    }
}
