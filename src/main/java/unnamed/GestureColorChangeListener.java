package unnamed;

import com.sohu.inputmethod.settings.ui.GestureReleasePreference;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The strokes' colour: its name is the summary, and the stroke-time bar shows it.
 */
public class GestureColorChangeListener extends ListEntryChangeListener {
    public GestureColorChangeListener(SogouIMESettings settings) {
        super(settings);
    }

    @Override
    protected void changed(String value) {
        ((GestureReleasePreference) settings.findPreference(settings.getString(R.string.pref_gesture_release)))
                .setColor(Long.decode(value).intValue());
    }
}
