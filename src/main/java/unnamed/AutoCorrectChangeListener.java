/*
 * Adds nothing to CandidateOptionChangeListener: a switch of its preference makes a running
 * keyboard rebuild its candidates.
 */
package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Correcting typing mistakes.
 */
public class AutoCorrectChangeListener extends CandidateOptionChangeListener {
    public AutoCorrectChangeListener(SogouIMESettings settings) {
        super(settings);
    }
}
