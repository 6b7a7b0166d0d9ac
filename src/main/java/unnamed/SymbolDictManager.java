package unnamed;

/**
 * The user's own symbols.
 */
public final class SymbolDictManager {
    private SymbolDictManager() {
    }

    public static void reset() {
    }
}
