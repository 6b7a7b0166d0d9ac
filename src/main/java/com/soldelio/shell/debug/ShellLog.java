package com.soldelio.shell.debug;

/**
 * Debug output of the shell library. It prints to standard error, so it works on Android and on
 * the plain JDK alike.
 */
public final class ShellLog {
    private static final int MAX_TEXT_LENGTH = 16;

    private ShellLog() {}

    public static void e(String tag, String msg) {
        System.err.println(tag + ": " + msg);
    }

    public static String makeRangeStr(int start, int end) {
        return "[" + start + "," + end + ")";
    }

    /**
     * Keeps the last characters of a long text, the ones next to the cursor.
     */
    public static String trimHead(String text) {
        if (null == text || text.length() <= MAX_TEXT_LENGTH) {
            return text;
        }
        return "..." + text.substring(text.length() - MAX_TEXT_LENGTH);
    }

    /**
     * Keeps the first characters of a long text, the ones next to the cursor.
     */
    public static String trimTail(String text) {
        if (null == text || text.length() <= MAX_TEXT_LENGTH) {
            return text;
        }
        return text.substring(0, MAX_TEXT_LENGTH) + "...";
    }

    public static String makeHexStr(long value) {
        return "0x" + Long.toHexString(value);
    }
}
