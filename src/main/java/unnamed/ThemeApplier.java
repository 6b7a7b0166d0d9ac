package unnamed;

import android.content.Context;

/**
 * Applies a skin theme to the keyboard; an empty path is the default look.
 */
public final class ThemeApplier {
    private ThemeApplier() {
    }

    public static void apply(Context context, String themePath) {
    }
}
