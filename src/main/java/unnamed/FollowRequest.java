package unnamed;

import android.content.Context;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

/**
 * Worker of request 136: the signed-in account follows an author. Tells the screen
 * onRequestStatus(35) when the server answered, with the server's status in getResultStatus
 * (2: refused), or onRequestStatus(the HTTP status or 18) when it did not.
 */
public class FollowRequest extends BaseRequestController {
    /** onRequestStatus's code for an answer of the server. */
    public static final int SUCCESS = 35;

    private final int mUrlId;
    private String mAuthorId;
    private int mResultStatus;

    public FollowRequest(Context context) {
        this(context, R.string.author_follow_url);
    }

    FollowRequest(Context context, int urlId) {
        super(context);
        mUrlId = urlId;
        mIC = new ProductHttpClient(context, null);
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public int getResultStatus() {
        return mResultStatus;
    }

    @Override
    public void onWork(HttpClient client, BackgroundRequest request) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", SettingManager.getInstance(mContext).getAccountId());
        params.put("author", mAuthorId);
        mResult = mIC.request(mContext.getString(mUrlId), params);
        JSONObject answer = mIC.getJson();
        if (answer != null && answer.has("status")) {
            mResultStatus = answer.optInt("status");
            mResult = SUCCESS;
        }
        ForegroundWindowListener listener = mForegroundListener;
        if (listener != null) {
            listener.onRequestStatus(mResult);
        }
    }
}
