package unnamed;

import android.content.Context;

import org.apache.http.client.HttpClient;

/**
 * The worker of one request. BackgroundService calls onWork and then onFinish on its own thread;
 * the worker tells the screen through mForegroundListener.
 */
public abstract class BaseRequestController {
    protected Context mContext;
    protected ProductHttpClient mIC;
    protected volatile ForegroundWindowListener mForegroundListener;
    protected int mResult;
    protected boolean done;
    protected BackgroundRequest mRequest;

    public BaseRequestController(Context context) {
        mContext = context;
    }

    public void bindRequest(BackgroundRequest request) {
        mRequest = request;
    }

    public void setForegroundWindowListener(ForegroundWindowListener listener) {
        mForegroundListener = listener;
    }

    public abstract void onWork(HttpClient client, BackgroundRequest request);

    public void onFinish(HttpClient client, BackgroundRequest request) {
    }

    /**
     * Detaches the listener and stops the request: it is not started if its turn has not come.
     */
    public void cancel() {
        mForegroundListener = null;
        if (mRequest != null) {
            mRequest.setAction(BackgroundRequest.ACTION_CANCEL);
        }
        mIC.cancelRequest();
    }
}
