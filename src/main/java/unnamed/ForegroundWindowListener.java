package unnamed;

/**
 * What a request's worker tells the screen in front while the request runs. The screens each
 * listen to a few of these, so every method does nothing unless a screen overrides it; a worker
 * calls the ones its screen listens to, from the service's thread.
 */
public interface ForegroundWindowListener {
    default void onWorkStart() {
    }

    default void onWorkResult(int result) {
    }

    default void onWorkFinish() {
    }
}
