package unnamed;

/**
 * A switch that holds back the app's optional background work, such as the home screen's start-up
 * task. Nothing in this build turns it on.
 */
public final class FeatureSwitch {
    private static volatile boolean sOn;

    private FeatureSwitch() {
    }

    public static boolean isOn() {
        return sOn;
    }
}
