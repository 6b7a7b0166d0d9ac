package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The words the keyboard has learned from the user's typing, its input history: kept in the file
 * LEARNED_FILE of the app's files.
 */
public class LearningDict {
    private static final String LEARNED_FILE = "learned.dict";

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

    /** Forgets what was learned. */
    public void reset() {
        new File(mContext.getFilesDir(), LEARNED_FILE).delete();
    }
}
