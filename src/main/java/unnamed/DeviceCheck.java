package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sohu.inputmethod.settings.SettingManager;

/**
 * Checks on the device and the user's account.
 */
public final class DeviceCheck {
    private DeviceCheck() {}

    /** Signed in: the sign-in screen has stored the user's account. */
    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(SettingManager.getInstance(context).getAccountId());
    }

    // Home
    /**
     * Whether the device is fit for the home screen's background start-up work: no low-RAM device.
     */
    public static boolean check(Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager == null || !manager.isLowRamDevice();
    }

    // Settings
    /** The devices the update check looks for new versions for weekly: phones with a SIM. */
    public static boolean isTargetDevice(Context context) {
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
}
