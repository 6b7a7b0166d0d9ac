/*
 * Holds the current skin theme's path in one shared, lazily made instance; the path starts empty
 * until setThemePath is called.
 */
package unnamed;

/**
 * The skin theme in use.
 */
public class ThemeConfig {
    private static ThemeConfig sInstance;

    private String themePath = "";

    /**
     * Synchronized so that threads calling it for the first time at once still share a single
     * instance.
     */
    public static synchronized ThemeConfig getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeConfig();
        }
        return sInstance;
    }

    public void setThemePath(String themePath) {
        this.themePath = themePath;
    }
}
