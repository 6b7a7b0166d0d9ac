/*
 * A click selects input mode "5"; the parent stores it and refreshes the selection.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Input mode 5.
 */
public class Mode5ClickListener extends InputModeClickListener {
    public Mode5ClickListener(SogouIMESettings settings) {
        super(settings, "5");
    }
}
