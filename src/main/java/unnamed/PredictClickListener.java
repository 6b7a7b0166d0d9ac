package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.sogou.meitu.SogouIME;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Predicting the next word (the box stores it): a running keyboard builds its candidates again.
 */
public class PredictClickListener implements Preference.OnPreferenceClickListener {
    private final SogouIMESettings settings;

    public PredictClickListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (SogouIME.instance != null) {
            SogouIME.instance.refreshCandidates(true);
        }
        return true;
    }
}
