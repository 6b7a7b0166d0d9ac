package unnamed;

import com.sohu.inputmethod.internet.BackgroundService;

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
     * A screen that found this request still held takes it over (its listener set just before):
     * a cancel from the screen that left is undone, so the service still runs the worker if its
     * turn has not come.
     */
    public void rebindForegroundWindow() {
        mAction = 0;
    }

    // Downloads and re-runs (the author symbol and expression lists)
    private int mSubType;
    private String mUrl;
    private volatile boolean mStarted;

    /**
     * Marks the request as the download of url, so that BackgroundService finds it by
     * (type, subType, url).
     */
    public void setDownload(int subType, String url) {
        mSubType = subType;
        mUrl = url;
    }

    public int getSubType() {
        return mSubType;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Called by a worker that may be restarted, as its run begins.
     */
    public void onStarted() {
        mStarted = true;
    }

    /**
     * False once restart has overtaken the run under way, until the run queued again begins: the
     * overtaken run's answer is for a range no screen waits for any more.
     */
    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Runs a request the service still holds once more, with what its worker holds now: a request
     * that has not begun yet runs with it anyway; one that has begun is queued again behind
     * itself. A cancelled request is taken up again.
     */
    public synchronized void restart() {
        mAction = 0;
        if (mStarted) {
            mStarted = false;
            BackgroundService.getInstance(mWorker.mContext).addRequest(this);
        }
    }
}
