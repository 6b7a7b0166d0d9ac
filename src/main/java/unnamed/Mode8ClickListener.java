/*
 * A click selects input mode "8"; the parent stores it and refreshes the selection.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Input mode 8.
 */
public class Mode8ClickListener extends InputModeClickListener {
    public Mode8ClickListener(SogouIMESettings settings) {
        super(settings, "8");
    }
}
