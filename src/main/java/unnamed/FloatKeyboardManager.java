package unnamed;

import android.content.Context;

/**
 * Where the floating keyboard stands.
 */
public class FloatKeyboardManager {
    private static FloatKeyboardManager sInstance;

    private final Context mContext;

    private FloatKeyboardManager(Context context) {
        mContext = context;
    }

    public static synchronized FloatKeyboardManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new FloatKeyboardManager(appContext);
        }
        return sInstance;
    }

    public void resetPosition() {
    }
}
