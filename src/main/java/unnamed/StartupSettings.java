/*
 * Keeps one instance per application context, holding the default SharedPreferences and a single
 * editor. Getters read stored values and default to 0 or false when absent. Each setter puts into
 * the shared editor, so changes made without writing are gathered and applied by the next save,
 * whichever setter or caller triggers it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Start-up state kept in the default SharedPreferences: launch counters, the last launch time and
 * the debug switch for leak analysis. Setters take the value and whether to write at once;
 * otherwise the change waits for save.
 */
public class StartupSettings {
    private static StartupSettings sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    /**
     * One editor reused by every setter, so puts made without writing stay pending in it until
     * some later save applies them all together.
     */
    private final SharedPreferences.Editor mEditor;

    private StartupSettings(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPreferences.edit();
    }

    /**
     * One instance per application context.
     */
    public static synchronized StartupSettings getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by identity. A different application context object gets a fresh
        // instance with its own editor, and puts still pending in the old editor are not applied
        // through the new one.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new StartupSettings(appContext);
        }
        return sInstance;
    }

    public boolean isLeakAnalysisEnabled() {
        return mPreferences.getBoolean("leak_analysis_enabled", false);
    }

    public int getLaunchCount() {
        return mPreferences.getInt("launch_count", 0);
    }

    public void setLaunchCount(int count, boolean commitNow) {
        mEditor.putInt("launch_count", count);
        save(commitNow);
    }

    public int getIndependentLaunchCount() {
        return mPreferences.getInt("independent_launch_count", 0);
    }

    public void setIndependentLaunchCount(int count, boolean commitNow) {
        mEditor.putInt("independent_launch_count", count);
        save(commitNow);
    }

    public long getLastLaunchTime() {
        return mPreferences.getLong("last_launch_time", 0);
    }

    public void setLastLaunchTime(long time, boolean commitNow) {
        mEditor.putLong("last_launch_time", time);
        save(commitNow);
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public void save() {
        // apply updates the in-memory values at once and writes to disk in the background,
        // reporting no failure to the caller.
        mEditor.apply();
    }

    private void save(boolean commitNow) {
        // With commitNow false the put stays pending in mEditor. With true, this put and any
        // earlier pending ones are applied together.
        if (commitNow) {
            save();
        }
    }
}
