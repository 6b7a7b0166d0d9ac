package unnamed;

import org.json.JSONObject;

/**
 * One popup of the upgrade data: what it says, and the least hours between two showings.
 */
public class UpgradeInfo {
    public final double intervalHours;
    public final String title;
    public final String message;

    UpgradeInfo(JSONObject popup) {
        intervalHours = popup.optDouble("interval_hours", 0);
        title = popup.optString("title");
        message = popup.optString("message");
    }
}
