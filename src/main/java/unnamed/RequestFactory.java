package unnamed;

/**
 * Makes the request that BackgroundService runs around a screen's worker.
 */
public final class RequestFactory {
    private RequestFactory() {
    }

    /**
     * The three objects and the flag are what the callers pass as null and false; nothing reads
     * them.
     */
    public static BackgroundRequest createRequest(int type, Object first, Object second,
            Object third, BaseRequestController worker, boolean flag) {
        return new BackgroundRequest(type, worker);
    }

    // The seven-argument form of the author lists; the four objects and the flag are unread too.
    public static BackgroundRequest createRequest(int type, Object first, Object second,
            Object third, BaseRequestController worker, Object fourth, boolean flag) {
        return new BackgroundRequest(type, worker);
    }
}
