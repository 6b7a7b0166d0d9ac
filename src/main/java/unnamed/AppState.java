package unnamed;

/**
 * App-wide state flags.
 */
public final class AppState {
    /** Whether the app's web (news) process has been started; the home screen clears it. */
    public static volatile boolean webProcessStarted;

    private AppState() {
    }
}
