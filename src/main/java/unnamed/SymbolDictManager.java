package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIME;

/**
 * The user's own symbols.
 */
public final class SymbolDictManager {
    private SymbolDictManager() {
    }

    /** The user's symbol file has gone: a running keyboard builds its symbol pages again. */
    public static void reset() {
        if (SogouIME.instance != null) {
            SogouIME.instance.switchKeyboard(true);
        }
    }
}
