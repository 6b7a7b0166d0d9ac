package unnamed;

import android.content.Context;

/**
 * The skin theme's images kept for the keyboard.
 */
public final class ThemeCache {
    private ThemeCache() {
    }

    public static void clear(Context context) {
    }
}
