package unnamed;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIME;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The longest candidate: the summary says it, and a running keyboard builds its candidates again.
 */
public class CandidateLengthChangeListener extends ListEntryChangeListener {
    public CandidateLengthChangeListener(SogouIMESettings settings) {
        super(settings);
    }

    @Override
    protected CharSequence summaryOf(CharSequence entry) {
        return settings.getString(R.string.candidate_length_summary, entry, entry);
    }

    @Override
    protected void changed(String value) {
        if (SogouIME.instance != null) {
            SogouIME.instance.refreshCandidates(true);
        }
    }
}
