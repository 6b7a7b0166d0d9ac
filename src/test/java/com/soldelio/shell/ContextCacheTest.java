/*
 * Checks how ContextCache splits the text around the cursor, keeps the selection and composing
 * span, caps the cached text, and what dump and reset show. Each case builds a cache and reads
 * back through its getters.
 */
package com.soldelio.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

public class ContextCacheTest {
    @Test
    public void splitsTheTextAtTheCursorAndKeepsTheSelection() {
        // The text is "hello " plus "world", and the cursor at 3 splits it into "hel" and "lo
        // world" whatever the boundary between the two arguments.
        ContextCache cursor = new ContextCache(Locale.US, "Latn", 1000, "hello ", "world", 3, 3);
        assertEquals("hel", cursor.getTextBeforeCursor());
        assertEquals("lo world", cursor.getTextAfterCursor());
        ContextCache atStart = new ContextCache(Locale.US, "Latn", 1000, "", "world", 0, 0);
        assertEquals("world", atStart.getTextAfterCursor());
        assertFalse(atStart.isEmpty());

        // The positions 9 and 6 mark the span "wor" in "hello world", and the text before the
        // cursor stops at the selection's start, 6.
        ContextCache selected = new ContextCache(Locale.US, "Latn", 1000, "hello wor", "ld", 9, 6);
        assertEquals(6, selected.getSelectionStart());
        assertEquals("wor", selected.getSelection());
        assertEquals("hello ", selected.getTextBeforeCursor());
        assertTrue(selected.hasSelectedText());
        // Context IDs grow with each instance made, so a later cache has the larger ID.
        assertTrue(selected.getContextID() > cursor.getContextID());

        // Positions past the text are clamped to its length, here 2, leaving nothing after the
        // cursor.
        ContextCache pastTheText = new ContextCache(Locale.US, "Latn", 1000, "ab", "", 50, 50);
        assertEquals(2, pastTheText.getSelectionEnd());
        assertEquals("", pastTheText.getTextAfterCursor());

        ContextCache empty = new ContextCache(Locale.US, "Latn", 1000, "", "", 7, 7);
        assertTrue(empty.isEmpty());
    }

    @Test
    public void cachesFromTheOffsetAndDropsTheComposingText() {
        // With a size of 4, the text before the cursor is cut to four characters even though the
        // cursor is at 8. The extra pair 5, 8 gives the composing span.
        ContextCache cache = new ContextCache(Locale.US, "Latn", 4, "abcdefgh", "", 8, 8, 5, 8);
        assertEquals("abcd", cache.getTextBeforeCursor());
        assertTrue(cache.hasComposingText());

        // Updating the text keeps the cached before-text and replaces the after-text.
        cache.updateCache("abcdefg", "xyz");
        assertEquals("abcd", cache.getTextBeforeCursor());
        assertEquals("xyz", cache.getTextAfterCursor());

        assertEquals("ContextCache{[0x" + Integer.toHexString(cache.getContextID())
                + ", enUS, Latn, [8,8), [5,8), abcd, null, , xyz]}", cache.dump());

        cache.reset();
        assertTrue(cache.isEmpty());
        assertFalse(cache.hasComposingText());
        // A null locale gives "" in the dump's locale field, and the script "Qaaa" falls back to
        // "Zzzz".
        assertEquals("Zzzz", new ContextCache(null, "Qaaa", 10).getScriptType().code);
    }
}
