package unnamed;

import android.content.Context;

import com.sohu.inputmethod.sogou.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

/**
 * Worker of request 140: asks the server for a reward order. Tells the screen
 * onRequestFinish(35) with the order in getPayParams, onRequestFinish(130) when the server wants
 * the user to sign in again, or another code (the server's, the HTTP status or 18).
 */
public class RewardRequest extends BaseRequestController {
    private final Map<String, String> mParams = new HashMap<String, String>();
    private volatile Map<String, String> mPayParams;

    public RewardRequest(Context context, String accountId, String authorId, String itemType,
            String amount, String itemId) {
        super(context);
        mIC = new ProductHttpClient(context, null);
        mParams.put("account", accountId);
        mParams.put("author", authorId);
        mParams.put("type", itemType);
        mParams.put("amount", amount);
        mParams.put("item", itemId);
    }

    /** The order to pay, with its "sign"; null until the server has made one. */
    public Map<String, String> getPayParams() {
        return mPayParams;
    }

    @Override
    public void onWork(HttpClient client, BackgroundRequest request) {
        mResult = mIC.request(mContext.getString(R.string.author_reward_url), mParams);
        JSONObject answer = mIC.getJson();
        if (answer != null && answer.has("code")) {
            mResult = answer.optInt("code");
            JSONObject order = answer.optJSONObject("pay");
            if (mResult == 0 && order != null) {
                Map<String, String> params = new HashMap<String, String>();
                for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, order.optString(key));
                }
                mPayParams = params;
                mResult = FollowRequest.SUCCESS;
            }
        }
        ForegroundWindowListener listener = mForegroundListener;
        if (listener != null) {
            listener.onRequestFinish(mResult);
        }
    }
}
