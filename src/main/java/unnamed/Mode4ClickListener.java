/*
 * A click selects input mode "4"; the parent stores it and refreshes the selection.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Input mode 4.
 */
public class Mode4ClickListener extends InputModeClickListener {
    public Mode4ClickListener(SogouIMESettings settings) {
        super(settings, "4");
    }
}
