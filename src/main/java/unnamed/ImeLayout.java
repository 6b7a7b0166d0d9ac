package unnamed;

/**
 * Layout state of the keyboard: the scale of the keyboard against its standard size.
 */
public final class ImeLayout {
    public static int scaleNumerator = 1;
    public static int scaleDenominator = 1;

    private ImeLayout() {}
}
