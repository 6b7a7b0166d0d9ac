/*
 * Writes one mode string under both the shift and the symbol preference keys through the screen's
 * editor when the box is clicked, then commits them together.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Quick switch: shift and the symbol key both switch at once ("1") or as usual ("2").
 */
public class QuickSwitchClickListener implements Preference.OnPreferenceClickListener {
    private final SogouIMESettings settings;
    private final SharedPreferences.Editor editor;

    public QuickSwitchClickListener(SogouIMESettings settings, SharedPreferences.Editor editor) {
        this.settings = settings;
        this.editor = editor;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The checkbox has already toggled when this listener runs, so isChecked is the new state:
        // ticked gives "1" and unticked gives "2".
        String mode = ((CheckBoxPreference) preference).isChecked() ? "1" : "2";
        editor.putString(settings.getString(R.string.pref_shift_mode), mode);
        editor.putString(settings.getString(R.string.pref_symbol_mode), mode);
        editor.commit();
        // Returning true marks the click as handled.
        return true;
    }
}
