/*
 * Holds one result, a list of candidates plus operation suggestions and an inline-mode flag. The
 * no-argument constructor makes a placeholder with empty lists, so callers can tell it from a real
 * result through isPlaceHolder.
 */
package com.soldelio.shell;

import com.soldelio.shell.helper.OperationSuggestionHelper;

import java.util.Collections;
import java.util.List;

class ShellResult {
    final public boolean isPlaceHolder;
    final public boolean isInlineMode;
    final public List<ICandidate> candidates;
    final public List<OperationSuggestionHelper.OperationSuggestionBase> suggestions;

    public ShellResult() {
        this.isPlaceHolder = true;
        this.isInlineMode = false;
        this.candidates = Collections.emptyList();
        this.suggestions = Collections.emptyList();
    }

    /**
     * The lists are stored as passed; dump calls size on both, so they must not be null.
     */
    public ShellResult(boolean isInlineMode, List<ICandidate> candidates, List<OperationSuggestionHelper.OperationSuggestionBase> suggestions) {
        this.isPlaceHolder = false;
        this.isInlineMode = isInlineMode;
        this.candidates = candidates;
        this.suggestions = suggestions;
    }

    public String dump() {
        return "ShellResult(" + Boolean.toString(this.isInlineMode) + "," + this.candidates.size() + "," + this.suggestions.size() + ")";
    }
}
