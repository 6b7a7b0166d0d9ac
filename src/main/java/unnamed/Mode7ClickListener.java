/*
 * A click selects input mode "7"; the parent stores it and refreshes the selection.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Input mode 7.
 */
public class Mode7ClickListener extends InputModeClickListener {
    public Mode7ClickListener(SogouIMESettings settings) {
        super(settings, "7");
    }
}
