package unnamed;

import android.content.Context;

import com.sohu.inputmethod.sogou.meitu.SogouIME;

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

    /** The keyboard takes the position stored in the settings again: a running one is laid out again. */
    public void resetPosition() {
        if (SogouIME.instance != null) {
            SogouIME.instance.switchKeyboard(true);
        }
    }
}
