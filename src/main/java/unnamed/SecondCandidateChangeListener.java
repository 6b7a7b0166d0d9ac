/*
 * Adds nothing to CandidateOptionChangeListener; all its behaviour comes from that parent.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The second candidate.
 */
public class SecondCandidateChangeListener extends CandidateOptionChangeListener {
    public SecondCandidateChangeListener(SogouIMESettings settings) {
        super(settings);
    }
}
