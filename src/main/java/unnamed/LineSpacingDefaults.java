package unnamed;

/**
 * Default gaps between the rows and the children of AutoLineBreakView, in pixels.
 */
public final class LineSpacingDefaults {
    public static final int VERTICAL_SPACING = 10;
    public static final int HORIZONTAL_SPACING = 10;

    private LineSpacingDefaults() {}
}
