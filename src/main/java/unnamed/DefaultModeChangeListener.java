package unnamed;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The default keyboard: "4" (the last one used) is kept only while the default is not fixed, so
 * choosing it unfixes the default and choosing another fixes it.
 */
public class DefaultModeChangeListener extends ListEntryChangeListener {
    public DefaultModeChangeListener(SogouIMESettings settings) {
        super(settings);
    }

    @Override
    protected void changed(String value) {
        SettingManager.getInstance(settings).setBoolean(
                settings.getString(R.string.pref_default_keyboard_fixed), !"4".equals(value), true);
    }
}
