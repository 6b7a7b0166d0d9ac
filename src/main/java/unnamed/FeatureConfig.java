package unnamed;

/**
 * The features this build offers.
 */
public final class FeatureConfig {
    /** The settings offer the switch between online and offline input. */
    public static boolean showInternetMode = true;

    private FeatureConfig() {
    }
}
