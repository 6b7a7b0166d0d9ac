package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.sogou.meitu.SogouIME;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * An option of the candidates was switched (the box stores it): a running keyboard builds its
 * candidates again.
 */
public class CandidateOptionChangeListener implements Preference.OnPreferenceChangeListener {
    protected final SogouIMESettings settings;

    public CandidateOptionChangeListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (SogouIME.instance != null) {
            SogouIME.instance.refreshCandidates(true);
        }
        return true;
    }
}
