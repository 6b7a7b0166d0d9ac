/*
 * A click selects input mode "9"; the parent stores it and refreshes the selection.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Input mode 9.
 */
public class Mode9ClickListener extends InputModeClickListener {
    public Mode9ClickListener(SogouIMESettings settings) {
        super(settings, "9");
    }
}
