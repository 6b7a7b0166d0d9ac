/*
 * Caches the editor text around the cursor, up to a size limit, and tracks where the selection and
 * composition sit in the document. The constructor splits the given before and after text at the
 * cursor or selection and records cacheStartOffset as the document position of the first cached
 * character. updateCache later swaps in new text while keeping the stored positions. The setters
 * and reset change fields directly, and dump prints the whole state for logging.
 */
package com.soldelio.shell;

import com.soldelio.shell.debug.ShellLog;
import com.soldelio.shell.unicode.ScriptType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ContextCache {
    /**
     * Equal to 0, so an empty cache and a cursor at the start of the document hold the same
     * position value.
     */
    public static final int INVALID_CURSOR_POSITION = 0;

    /**
     * Shared counter bumped by every construction, so IDs run 1, 2, 3 in order of creation.
     */
    private static int lastContextID = 0;

    private final Locale locale;
    private final ScriptType scriptType;
    private final int contextID;

    private int selectionStart = 0;
    private int selectionEnd = 0;

    private int compositionStart = 0;
    private int compositionEnd = 0;

    private final int maxCacheSize;

    /**
     * Document position of the first cached character; cached index i is document position
     * cacheStartOffset + i.
     */
    private int cacheStartOffset;

    private String selection;
    private String composition;
    private String textBeforeCursor;
    private String textAfterCursor;

    /**
     * Builds a cache with no text; the constructor then takes its empty-text branch and sets both
     * cursor ends to INVALID_CURSOR_POSITION.
     */
    public ContextCache(Locale locale, String scriptCode, int maxCacheSize) {
        this(locale, scriptCode, maxCacheSize, "", "", 0, 0, 0, 0);
    }

    public ContextCache(Locale locale,
                        String scriptCode,
                        int maxCacheSize,
                        String textBeforeCursor,
                        String textAfterCursor,
                        int start,
                        int end) {
        this(locale, scriptCode, maxCacheSize, textBeforeCursor, textAfterCursor, start, end, 0, 0);
    }

    public ContextCache(Locale locale,
                        String scriptCode,
                        int maxCacheSize,
                        String textBeforeCursor,
                        String textAfterCursor,
                        int start, int end,
                        int compositionStart, int compositionEnd) {
        // Increments before reading, so the first instance gets ID 1.
        ContextCache.lastContextID++;
        this.contextID = ContextCache.lastContextID;

        this.scriptType = ScriptType.codeOf(scriptCode);
        this.locale = locale;
        this.maxCacheSize = maxCacheSize;

        // Start and end may arrive in either order, as with a backward selection; both ranges are
        // stored low then high.
        this.selectionStart = Math.min(start, end);
        this.selectionEnd = Math.max(start, end);

        this.compositionStart = Math.min(compositionStart, compositionEnd);
        this.compositionEnd = Math.max(compositionStart, compositionEnd);

        // The raw start argument is used here. For example, start 1500 with maxCacheSize 1000
        // gives offset 500; start 800 gives 0.
        if (start > maxCacheSize) {
            this.cacheStartOffset = start - maxCacheSize;
        } else {
            this.cacheStartOffset = 0;
        }

        // With a selection, textBeforeCursor must end with the selected text and be at least that
        // long, or substring throws. For example, "hello wor" with range 6..9 gives selection
        // "wor" and before text "hello ". The selection field is set only on this branch.
        if (this.selectionStart < this.selectionEnd) {
            final int selectionSize = this.selectionEnd - this.selectionStart;
            final int textBeforeCursorSize = (textBeforeCursor.length() - selectionSize);
            this.selection = textBeforeCursor.substring(textBeforeCursorSize);
            this.textBeforeCursor = textBeforeCursor.substring(0, textBeforeCursorSize);
            this.textAfterCursor = textAfterCursor;
        } else {
            // Without a selection, both halves are joined and split again at the cursor, so the
            // split follows the cursor position and not the caller's split.
            final String combined = textBeforeCursor + textAfterCursor;

            if (!combined.isEmpty()) {
                int selectionPos = this.selectionEnd;

                if (selectionPos > 0) {
                    // If the cursor lies past the cached text, it is moved to the end of that
                    // text. For example, offset 500, combined length 200 and cursor 900 give 400 >
                    // 200, so the cursor becomes 700.
                    if (!((selectionPos - this.cacheStartOffset) > combined.length())) {
                        this.textBeforeCursor = combined.substring(0, selectionPos - this.cacheStartOffset);
                    } else {
                        this.textBeforeCursor = combined;
                        selectionPos = this.cacheStartOffset + combined.length();
                        this.selectionStart = selectionPos;
                        this.selectionEnd = selectionPos;
                    }
                } else {
                    // A cursor at 0 or below has nothing before it.
                    this.textBeforeCursor = "";
                }

                // Text after the cursor is kept only when the cursor is at position 0 or later and
                // inside the cached text.
                if ((selectionPos >= 0) && ((selectionPos - this.cacheStartOffset) < combined.length())) {
                    this.textAfterCursor = combined.substring(selectionPos - this.cacheStartOffset);
                } else {
                    this.textAfterCursor = "";
                }

            } else {
                // With no text at all, the cursor is reset to INVALID_CURSOR_POSITION even if a
                // position was passed in.
                this.textBeforeCursor = "";
                this.textAfterCursor = "";
                this.selectionStart = INVALID_CURSOR_POSITION;
                this.selectionEnd = INVALID_CURSOR_POSITION;
            }
        }

        // The composition text starts empty even when a composition range was given; it is filled
        // only by setCompositionText.
        this.composition = "";
    }


    public void updateCache(String textBeforeCursor, String textAfterCursor) {
        if (this.selectionStart > this.maxCacheSize) {
            this.cacheStartOffset = this.selectionStart - this.maxCacheSize;
        } else {
            this.cacheStartOffset = 0;
        }

        if (this.hasComposingText() && (this.selectionEnd == this.compositionEnd)) {
            final int compositionSize = this.compositionEnd - this.compositionStart;
            this.textBeforeCursor = textBeforeCursor.substring(0, textBeforeCursor.length() - compositionSize);
        } else {
            this.textBeforeCursor = textBeforeCursor;
        }

        this.textAfterCursor = textAfterCursor;
    }


    public int getContextID() {
        return this.contextID;
    }

    public int getSelectionStart() {
        return this.selectionStart;
    }

    public int getSelectionEnd() {
        return this.selectionEnd;
    }

    public int getCompositionStart() {
        return this.compositionStart;
    }

    public int getCompositionEnd() {
        return this.compositionEnd;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public ScriptType getScriptType() {
        return this.scriptType;
    }

    public boolean hasSelectedText() {
        return this.selectionStart < this.selectionEnd;
    }

    /**
     * True only when the composition range is non-empty, the cursor is collapsed, and the cursor
     * sits at the composition end.
     */
    public boolean hasComposingText() {
        return (this.compositionStart < this.compositionEnd) && (this.selectionEnd == this.selectionStart) && (this.selectionEnd == this.compositionEnd);
    }

    /**
     * Ignores the selection and composition fields, so a cache with only composition text still
     * counts as empty.
     */
    public boolean isEmpty() {
        return this.textBeforeCursor.isEmpty()
                && this.textAfterCursor.isEmpty()
                && this.selectionStart == INVALID_CURSOR_POSITION
                && this.selectionEnd == INVALID_CURSOR_POSITION;
    }

    public String getSelection() {
        return this.selection;
    }

    public String getComposingText() {
        return this.composition;
    }

    public String getTextBeforeCursor() {
        return this.textBeforeCursor;
    }

    public String getTextAfterCursor() {
        return this.textAfterCursor;
    }

    /**
     * The setters store values as given; unlike the constructor, they neither reorder start and
     * end nor touch the cached text or offset.
     */
    public void setSelectionStart(int newPosition) {
        this.selectionStart = newPosition;
    }

    public void setSelectionEnd(int newPosition) {
        this.selectionEnd = newPosition;
    }

    public void setCompositionStart(int newPosition) {
        this.compositionStart = newPosition;
    }

    public void setCompositionEnd(int newPosition) {
        this.compositionEnd = newPosition;
    }

    public void setTextBeforeCursor(String newText) {
        this.textBeforeCursor = newText;
    }

    public void setSelection(String newText) {
        this.selection = newText;
    }

    public void setCompositionText(String newText) {
        this.composition = newText;
    }

    public void setTextAfterCursor(String newText) {
        this.textAfterCursor = newText;
    }

    /**
     * Clears positions and all four strings but keeps the ID, locale, script type and offset.
     */
    public void reset() {
        this.selectionStart = INVALID_CURSOR_POSITION;
        this.selectionEnd = INVALID_CURSOR_POSITION;
        this.compositionStart = INVALID_CURSOR_POSITION;
        this.compositionEnd = INVALID_CURSOR_POSITION;

        this.textBeforeCursor = "";
        this.selection = "";
        this.composition = "";
        this.textAfterCursor = "";
    }

    /**
     * The ID is shown in hex. Before text, selection and composition are trimmed by trimHead and
     * after text by trimTail, before all are joined into one bracketed list.
     */
    public String dump() {
        final List<String> details = new ArrayList<>();
        details.add("0x" + Integer.toHexString(this.contextID));
        details.add((this.locale != null) ? (this.locale.getLanguage() + this.locale.getCountry()) : "No locale");
        details.add(this.scriptType.code);
        details.add(ShellLog.makeRangeStr(this.selectionStart, this.selectionEnd));
        details.add(ShellLog.makeRangeStr(this.compositionStart, this.compositionEnd));
        details.add(ShellLog.trimHead(this.textBeforeCursor));
        details.add(ShellLog.trimHead(this.selection));
        details.add(ShellLog.trimHead(this.composition));
        details.add(ShellLog.trimTail(this.textAfterCursor));
        return ContextCache.class.getSimpleName() + "{" + Arrays.toString(details.toArray()) + "}";
    }
}
