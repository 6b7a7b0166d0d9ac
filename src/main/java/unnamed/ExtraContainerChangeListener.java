package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Hiding the extra panel: the screen stores it with the panel's state.
 */
public class ExtraContainerChangeListener implements Preference.OnPreferenceChangeListener {
    private final SogouIMESettings settings;

    public ExtraContainerChangeListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SogouIMESettings.setExtraEnabledOf(settings, (Boolean) newValue);
        return true;
    }
}
