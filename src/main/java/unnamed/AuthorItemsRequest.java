package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker of one page of an author's items: asks the content server (the URL in the string
 * resource urlId) for the author's items start to end, both included, and keeps them with the
 * server's word on whether the list ends there. The screen learns the result through report: 35
 * when the page is kept, RESULT_NETWORK_ERROR when the server cannot be reached, RESULT_SERVER_ERROR
 * when it answers with an error or a page that cannot be read. A cancelled run reports nothing,
 * nor does a run overtaken by a restart (the run queued again reports for the new range).
 */
public abstract class AuthorItemsRequest<T> extends BaseRequestController {
    public static final int RESULT_SUCCESS = 35;
    public static final int RESULT_NETWORK_ERROR = 1;
    public static final int RESULT_SERVER_ERROR = 2;

    private final int mUrlId;
    private volatile String mAuthorId;
    private volatile int mStart;
    private volatile int mEnd;

    protected AuthorItemsRequest(Context context, int urlId) {
        super(context);
        mUrlId = urlId;
        mIC = new ProductHttpClient(context, null);
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    @Override
    public void onWork(HttpClient client, BackgroundRequest request) {
        request.onStarted();
        Map<String, String> params = new HashMap<String, String>();
        if (mAuthorId != null) {
            params.put("author", mAuthorId);
        }
        params.put("start", String.valueOf(mStart));
        params.put("end", String.valueOf(mEnd));
        int status = mIC.request(mContext.getString(mUrlId), params);
        if (status == ProductHttpClient.NETWORK_ERROR) {
            mResult = RESULT_NETWORK_ERROR;
        } else if (status != 200) {
            mResult = RESULT_SERVER_ERROR;
        } else {
            try {
                JSONObject page = new JSONObject(mIC.getBody());
                JSONArray items = page.getJSONArray("items");
                List<T> list = new ArrayList<T>();
                for (int i = 0; i < items.length(); i++) {
                    list.add(parseItem(items.getJSONObject(i)));
                }
                keepPage(list, page.getBoolean("end"));
                mResult = RESULT_SUCCESS;
            } catch (JSONException e) {
                mResult = RESULT_SERVER_ERROR;
            }
        }
        ForegroundWindowListener listener = mForegroundListener;
        if (!request.isCancelled() && request.isStarted() && listener != null) {
            report(listener, mResult);
        }
    }

    /**
     * Breaks off the run in progress, or keeps the service from starting one, and drops its
     * result.
     */
    @Override
    public void cancel() {
        if (mRequest != null) {
            mRequest.setAction(BackgroundRequest.ACTION_CANCEL);
        }
        mIC.cancelRequest();
    }

    protected abstract T parseItem(JSONObject item) throws JSONException;

    protected abstract void keepPage(List<T> items, boolean end);

    protected abstract void report(ForegroundWindowListener listener, int result);
}
