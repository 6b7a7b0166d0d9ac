package unnamed;

/**
 * One request held by BackgroundService: its type, the worker that does it, and what the screen
 * in front set on it. A screen that finds its request still running re-attaches by setting its
 * listener here, which goes on to the worker.
 */
public class BackgroundRequest {
    /** setAction value: the request is cancelled; the service does not start its worker. */
    public static final int ACTION_CANCEL = 1;

    private final int mType;
    private final BaseRequestController mWorker;
    private RequestParams mParams;
    private volatile int mAction;

    BackgroundRequest(int type, BaseRequestController worker) {
        mType = type;
        mWorker = worker;
    }

    public int getType() {
        return mType;
    }

    public BaseRequestController getWorker() {
        return mWorker;
    }

    public void setParams(RequestParams params) {
        mParams = params;
    }

    public void setForegroundWindowListener(ForegroundWindowListener listener) {
        mWorker.setForegroundWindowListener(listener);
    }

    public void setAction(int action) {
        mAction = action;
    }

    public boolean isCancelled() {
        return mAction == ACTION_CANCEL;
    }

    /**
     * Takes back a cancel, so the service runs the request when its turn comes (a screen that
     * re-attaches to the request of the one before it).
     */
    public void refresh() {
        mAction = 0;
    }
}
