package unnamed;

import android.content.Context;

/**
 * The guide that asks the user's consent before the app asks for a permission.
 */
public class PermissionGuideDialog {
    /** Told what the user answered. */
    public interface Callback {
    }

    private Callback callback;

    public void show(Context context, int startFrom, boolean cancelable) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
