/*
 * Preference listener for the key icon list; all of its behaviour comes from
 * ListEntryChangeListener.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The keys' icons.
 */
public class ThemeIconChangeListener extends ListEntryChangeListener {
    public ThemeIconChangeListener(SogouIMESettings settings) {
        super(settings);
    }
}
