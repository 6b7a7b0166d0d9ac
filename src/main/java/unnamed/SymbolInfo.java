package unnamed;

/**
 * One symbol package of an author's list.
 */
public class SymbolInfo {
    /** 1 saved in PathConstants.SYMBOL_PATH, 2 not saved, 3 downloading. */
    public int state = 2;
    /** Download progress, 0 to 100. */
    public int progress;
    /** Where the package is downloaded from; the screen's key for its download. */
    public String url;
    /** The package's name, also the first part of its saved file's name. */
    public String name;
}
