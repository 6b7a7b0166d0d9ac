/*
 * Hands InputModeClickListener the mode string "2"; the parent does all click handling.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The skin input mode.
 */
public class SkinModeClickListener extends InputModeClickListener {
    public SkinModeClickListener(SogouIMESettings settings) {
        super(settings, "2");
    }
}
