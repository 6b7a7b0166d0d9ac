package com.soldelio.shell.helper;

public class OperationSuggestionHelper {
    /**
     * An editor operation suggested by the engine.
     */
    public static abstract class OperationSuggestionBase {
    }
}
