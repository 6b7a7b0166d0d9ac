/*
 * Enables the sync-interval preference when this preference is switched on and disables it when it
 * is switched off.
 */
package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Automatic dictionary sync: its interval can be set only while it is on.
 */
public class DictSyncChangeListener implements Preference.OnPreferenceChangeListener {
    private final SogouIMESettings settings;

    public DictSyncChangeListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is the box's new state as a Boolean; the cast fails for a preference of any
        // other kind.
        settings.findPreference(settings.getString(R.string.pref_dict_sync_interval))
                .setEnabled((Boolean) newValue);
        // Returning true lets the preference store the change.
        return true;
    }
}
