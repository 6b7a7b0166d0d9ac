package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIME;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * How a candidate is chosen: a running keyboard builds its candidates again.
 */
public class ChoiceChangeListener extends ListEntryChangeListener {
    public ChoiceChangeListener(SogouIMESettings settings) {
        super(settings);
    }

    @Override
    protected void changed(String value) {
        if (SogouIME.instance != null) {
            SogouIME.instance.refreshCandidates(true);
        }
    }
}
