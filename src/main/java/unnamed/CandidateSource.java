/*
 * Keeps one instance per application context, holding a resetting flag and a reload flag that
 * reload clears.
 */
package unnamed;

import android.content.Context;

/**
 * What the candidate bar draws with.
 */
public class CandidateSource {
    private static CandidateSource sInstance;

    private final Context mContext;
    private boolean resetting;
    private boolean reloadNeeded;

    private CandidateSource(Context context) {
        mContext = context;
    }

    public static synchronized CandidateSource getInstance(Context context) {
        // The application context is used so the shared instance holds no activity.
        Context appContext = context.getApplicationContext();
        // A different application context replaces the instance, and with it the flags it held.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new CandidateSource(appContext);
        }
        return sInstance;
    }

    public void setResetting(boolean resetting) {
        this.resetting = resetting;
    }

    public void setReloadNeeded(boolean reloadNeeded) {
        this.reloadNeeded = reloadNeeded;
    }

    public void reload() {
        reloadNeeded = false;
    }
}
