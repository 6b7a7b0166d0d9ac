package unnamed;

import android.graphics.ColorFilter;

/**
 * Shifts the colours of the keyboard's views for the current theme. No theme sets a shift, so
 * colours pass unchanged and no filter is needed.
 */
public final class ColorAdjuster {
    private ColorAdjuster() {}

    public static ColorFilter createColorFilter() {
        return null;
    }

    public static int adjust(int color) {
        return color;
    }
}
