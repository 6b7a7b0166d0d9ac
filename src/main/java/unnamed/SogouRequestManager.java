package unnamed;

import android.content.Context;

import com.sohu.inputmethod.sogou.R;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upgrade data from the server, held once fetched ({"enabled": true, "popups": {"home":
 * {"interval_hours": 24, "title": "...", "message": "..."}}}): whether upgrade popups are on, and
 * the popups by the slot of the screen that shows them.
 */
public class SogouRequestManager {
    private static SogouRequestManager sInstance;
    private static volatile boolean sChecking;

    private final Context mContext;
    private volatile JSONObject mUpgradeData;

    private SogouRequestManager(Context context) {
        mContext = context;
    }

    /**
     * One instance per application context.
     */
    public static synchronized SogouRequestManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new SogouRequestManager(appContext);
        }
        return sInstance;
    }

    /**
     * Whether a fetch may start: none is running.
     */
    public static boolean canCheck() {
        return !sChecking;
    }

    /**
     * Fetches the upgrade data; they stay as they were when the server can't be reached or read.
     */
    public void fetchUpgradeData() {
        sChecking = true;
        try {
            ProductHttpClient client = new ProductHttpClient(mContext, null);
            if (client.request(mContext.getString(R.string.upgrade_data_url),
                    Collections.<String, String>emptyMap()) == 200) {
                mUpgradeData = new JSONObject(client.getBody());
            }
        } catch (JSONException e) {
            // unreadable answer: keep what there is
        } finally {
            sChecking = false;
        }
    }

    /**
     * Null until fetched.
     */
    public Object getUpgradeData() {
        return mUpgradeData;
    }

    public boolean isEnabled() {
        return mUpgradeData.optBoolean("enabled");
    }

    public boolean hasPopup(String slot) {
        JSONObject popups = mUpgradeData.optJSONObject("popups");
        return popups != null && popups.has(slot);
    }

    public UpgradeInfo getPopupInfo(String slot) {
        JSONObject popup = mUpgradeData.optJSONObject("popups").optJSONObject(slot);
        return popup == null ? null : new UpgradeInfo(popup);
    }
}
