package unnamed;

import android.content.Context;

/**
 * Layout state of the keyboard: the scale of the keyboard against its standard size.
 */
public final class ImeLayout {
    public static int scaleNumerator = 1;
    public static int scaleDenominator = 1;

    private ImeLayout() {}

    // Settings: the keyboard height back to the standard one
    public static boolean isHeightChanged() {
        return scaleNumerator != scaleDenominator;
    }

    public static void resetStandardHeight(Context context) {
        scaleNumerator = 1;
        scaleDenominator = 1;
    }

    /** The floating keyboard takes the standard keyboard's scale: nothing of its own to reset. */
    public static void resetFloatHeight(Context context) {
    }
}
