/*
 * Preference listener for the keyboard colour list; all of its behaviour comes from
 * ListEntryChangeListener.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The keyboard's colour.
 */
public class ThemeColorChangeListener extends ListEntryChangeListener {
    public ThemeColorChangeListener(SogouIMESettings settings) {
        super(settings);
    }
}
