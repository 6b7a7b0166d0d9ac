package unnamed;

import android.content.Context;

/**
 * The words the keyboard has learned.
 */
public class LearningDict {
    private static LearningDict sInstance;

    private final Context mContext;

    private LearningDict(Context context) {
        mContext = context;
    }

    public static synchronized LearningDict getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new LearningDict(appContext);
        }
        return sInstance;
    }

    public void reset() {
    }
}
