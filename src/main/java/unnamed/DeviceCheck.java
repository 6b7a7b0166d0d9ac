package unnamed;

import android.content.Context;

/**
 * Checks on the device and the user's account.
 */
public final class DeviceCheck {
    private DeviceCheck() {}
}
