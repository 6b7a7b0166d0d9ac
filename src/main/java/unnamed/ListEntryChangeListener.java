package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;

import com.sohu.inputmethod.sogou.meitu.SogouIME;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * A list of the settings screen was changed: its summary shows the entry chosen, and a running
 * keyboard is laid out again with the new value. Lists with another effect override changed.
 */
public class ListEntryChangeListener implements Preference.OnPreferenceChangeListener {
    protected final SogouIMESettings settings;

    public ListEntryChangeListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference list = (ListPreference) preference;
        list.setSummary(summaryOf(list.getEntries()[list.findIndexOfValue((String) newValue)]));
        changed((String) newValue);
        return true;
    }

    protected CharSequence summaryOf(CharSequence entry) {
        return entry;
    }

    protected void changed(String value) {
        if (SogouIME.instance != null) {
            SogouIME.instance.switchKeyboard(true);
        }
    }
}
