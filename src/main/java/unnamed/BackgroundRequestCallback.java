package unnamed;

import android.content.Context;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMEHomeActivity;

import java.util.Collections;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The worker of request 147, the home screen's data: fetches the home status and the four tabs'
 * badges ({"status": 2, "badges": ["5", "", "12", "new"]}), stores the badges in the settings
 * and the status in SogouIMEHomeActivity.homeStatus, then gives its listener onWorkResult.
 */
public class BackgroundRequestCallback extends BaseRequestController {
    /** onWorkResult when the data came and are stored. */
    public static final int RESULT_OK = 70;
    /** onWorkResult when the server could not be reached or its answer not read. */
    public static final int RESULT_FAILED = 0;

    public BackgroundRequestCallback(Context context) {
        super(context);
        mIC = new ProductHttpClient(context, null);
    }

    @Override
    public void onWork(HttpClient client, BackgroundRequest request) {
        mResult = fetch();
        ForegroundWindowListener listener = mForegroundListener;
        if (listener != null) {
            listener.onWorkResult(mResult);
        }
    }

    private int fetch() {
        if (mIC.request(mContext.getString(R.string.home_status_url),
                Collections.<String, String>emptyMap()) != 200) {
            return RESULT_FAILED;
        }
        try {
            JSONObject data = new JSONObject(mIC.getBody());
            JSONArray badges = data.getJSONArray("badges");
            SettingManager settings = SettingManager.getInstance(mContext);
            settings.setFirstTabBadge(badges.getString(0), false, true);
            settings.setSecondTabBadge(badges.getString(1), false, true);
            settings.setThirdTabBadge(badges.getString(2), false, true);
            settings.setFourthTabBadge(badges.getString(3), false, true);
            HomeStatus status = new HomeStatus();
            status.status = data.optInt("status");
            SogouIMEHomeActivity.homeStatus = status;
            return RESULT_OK;
        } catch (JSONException e) {
            return RESULT_FAILED;
        }
    }
}
