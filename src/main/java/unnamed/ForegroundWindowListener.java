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

    // Author follow (onRequestStatus gets the result) and author reward (onRequestFinish)
    default void onRequestStart() {
    }

    // The author symbol list (AuthorMoreSymbolActivity): its worker calls onWorkFinished.
    default void onWindowPrepared() {
    }

    default void onWindowShown() {
    }

    default void onWindowClosed() {
    }

    default void onWorkStarted() {
    }

    default void onWorkFinished(int result) {
    }

    default void onWorkCanceled() {
    }

    // The author expression list (AuthorMoreExpressionActivity): its worker calls onRequestStatus.
    default void onForeground() {
    }

    default void onBackground() {
    }

    default void onWindowDismiss() {
    }

    default void onWindowHide() {
    }

    default void onWindowShow() {
    }

    default void onRequestStatus(int status) {
    }

    default void onRequestSuccess() {
    }

    default void onRequestFailed() {
    }

    default void onRequestComplete() {
    }

    default void onRequestCancelled() {
    }

    default void onRequestProgress() {
    }

    default void onRequestPause() {
    }

    default void onRequestResume() {
    }

    default void onRequestCancel() {
    }

    default void onRequestFinish(int errorCode) {
    }
}
