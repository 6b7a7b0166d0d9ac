/*
 * Turns each JSON item of a page of an author's expression packages into an ExpressionInfo, keeps
 * the parsed page as an ExpressionResponse and hands the request's result to the screen's
 * onRequestStatus.
 */
package unnamed;

import android.content.Context;

import com.sohu.inputmethod.sogou.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request 132: a page of an author's expression packages; the result goes to onRequestStatus.
 */
public class ExpressionRequest extends AuthorItemsRequest<ExpressionInfo> {
    /**
     * Volatile so that a page kept on the worker's thread is seen by getResponse on another thread
     * without locking.
     */
    private volatile ExpressionResponse mPage;

    public ExpressionRequest(Context context) {
        super(context, R.string.author_expressions_url);
    }

    /** The last page kept, or null before the first. */
    public ExpressionResponse getResponse() {
        return mPage;
    }

    @Override
    protected ExpressionInfo parseItem(JSONObject item) throws JSONException {
        // Status keeps its default 2 (not saved) and progress 0; a missing key throws
        // JSONException out of parseItem.
        ExpressionInfo info = new ExpressionInfo();
        info.fileName = item.getString("name");
        info.url = item.getString("url");
        info.needUnzip = item.getBoolean("unzip");
        info.fileSize = item.getLong("size");
        return info;
    }

    @Override
    protected void keepPage(List<ExpressionInfo> items, boolean end) {
        mPage = new ExpressionResponse(items, end);
    }

    @Override
    protected void report(ForegroundWindowListener listener, int result) {
        listener.onRequestStatus(result);
    }
}
