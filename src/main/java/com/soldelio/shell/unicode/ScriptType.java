package com.soldelio.shell.unicode;

/**
 * Writing systems by their ISO 15924 code.
 */
public enum ScriptType {
    LATIN("Latn"),
    CYRILLIC("Cyrl"),
    GREEK("Grek"),
    ARABIC("Arab"),
    HAN("Hani"),
    UNKNOWN("Zzzz");

    public final String code;

    ScriptType(String code) {
        this.code = code;
    }

    /**
     * Never null: a code that is not listed gives UNKNOWN.
     */
    public static ScriptType codeOf(String code) {
        for (ScriptType type : values()) {
            if (type.code.equalsIgnoreCase(code)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
