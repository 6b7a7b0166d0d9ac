/*
 * A click selects input mode "6"; the parent stores it and refreshes the selection.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Input mode 6.
 */
public class Mode6ClickListener extends InputModeClickListener {
    public Mode6ClickListener(SogouIMESettings settings) {
        super(settings, "6");
    }
}
