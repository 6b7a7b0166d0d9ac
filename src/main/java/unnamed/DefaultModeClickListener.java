/*
 * An InputModeClickListener fixed to the mode value "0"; all of its behaviour comes from that
 * parent.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The standard input mode.
 */
public class DefaultModeClickListener extends InputModeClickListener {
    public DefaultModeClickListener(SogouIMESettings settings) {
        super(settings, "0");
    }
}
