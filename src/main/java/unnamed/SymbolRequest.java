package unnamed;

import android.content.Context;

import com.sohu.inputmethod.sogou.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request 135: a page of an author's symbol packages; the result goes to onWorkFinished.
 */
public class SymbolRequest extends AuthorItemsRequest<SymbolInfo> {
    private volatile SymbolResult mPage;

    public SymbolRequest(Context context) {
        super(context, R.string.author_symbols_url);
    }

    /** The last page kept, or null before the first. */
    public SymbolResult getResult() {
        return mPage;
    }

    @Override
    protected SymbolInfo parseItem(JSONObject item) throws JSONException {
        SymbolInfo info = new SymbolInfo();
        info.name = item.getString("name");
        info.url = item.getString("url");
        return info;
    }

    @Override
    protected void keepPage(List<SymbolInfo> items, boolean end) {
        mPage = new SymbolResult(items, end);
    }

    @Override
    protected void report(ForegroundWindowListener listener, int result) {
        listener.onWorkFinished(result);
    }
}
