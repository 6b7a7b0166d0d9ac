package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The input language: the keyboard of the language chosen.
 */
public class InputLanguageChangeListener extends ListEntryChangeListener {
    public InputLanguageChangeListener(SogouIMESettings settings) {
        super(settings);
    }
}
