package unnamed;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * A box that turns a set of finer options on or off with it: the options' keys are written with
 * the box's new state through the screen's editor.
 */
public class RelatedKeysClickListener implements Preference.OnPreferenceClickListener {
    protected final SogouIMESettings settings;
    protected final SharedPreferences.Editor editor;
    private final int[] keyIds;

    public RelatedKeysClickListener(SogouIMESettings settings, SharedPreferences.Editor editor,
            int... keyIds) {
        this.settings = settings;
        this.editor = editor;
        this.keyIds = keyIds;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean checked = ((CheckBoxPreference) preference).isChecked();
        for (int keyId : keyIds) {
            editor.putBoolean(settings.getString(keyId), checked);
        }
        editor.commit();
        return true;
    }
}
