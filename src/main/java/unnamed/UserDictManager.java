package unnamed;

import android.content.Context;

/**
 * The user dictionary's words held in memory.
 */
public class UserDictManager {
    private static UserDictManager sInstance;

    private final Context mContext;

    private UserDictManager(Context context) {
        mContext = context;
    }

    public static synchronized UserDictManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new UserDictManager(appContext);
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        sInstance = null;
    }

    public void clearCache() {
    }
}
