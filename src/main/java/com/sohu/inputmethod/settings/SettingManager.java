package com.sohu.inputmethod.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed view over the settings, which live in the default SharedPreferences (the settings screen
 * writes there too). Setters take the value, a flag the callers pass through, and whether to write
 * at once; otherwise the change waits for applyChanges.
 */
public class SettingManager {
    private static SettingManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor mEditor;

    private SettingManager(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPreferences.edit();
    }

    /**
     * One instance per application context.
     */
    public static synchronized SettingManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new SettingManager(appContext);
        }
        return sInstance;
    }

    private void save(boolean commitNow) {
        if (commitNow) {
            mEditor.apply();
        }
    }

    // Network
    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getMobileModel() {
        return android.os.Build.MODEL;
    }

    // Account: stored by the sign-in screen, null when signed out
    private static final String ACCOUNT_ID = "account_id";

    public String getAccountId() {
        return mPreferences.getString(ACCOUNT_ID, null);
    }

    public void setAccountId(String accountId, boolean flag, boolean commitNow) {
        mEditor.putString(ACCOUNT_ID, accountId);
        save(commitNow);
    }

    // Home
    public int getTabHint() {
        return mPreferences.getInt("home_tab_hint", 0);
    }

    public boolean isDailyCheckDone() {
        return mPreferences.getBoolean("home_daily_check_done", false);
    }

    public long getLastCheckTime() {
        return mPreferences.getLong("home_last_check_time", 0);
    }

    /** A tab's badge: "0" for none, "" for a dot, else its text. */
    private String getTabBadge(String tab) {
        return mPreferences.getString("home_" + tab + "_tab_badge", "0");
    }

    private void setTabBadge(String tab, String badge, boolean commitNow) {
        mEditor.putString("home_" + tab + "_tab_badge", badge);
        save(commitNow);
    }

    public String getFirstTabBadge() {
        return getTabBadge("first");
    }

    public void setFirstTabBadge(String badge, boolean flag, boolean commitNow) {
        setTabBadge("first", badge, commitNow);
    }

    public String getSecondTabBadge() {
        return getTabBadge("second");
    }

    public void setSecondTabBadge(String badge, boolean flag, boolean commitNow) {
        setTabBadge("second", badge, commitNow);
    }

    public String getThirdTabBadge() {
        return getTabBadge("third");
    }

    public void setThirdTabBadge(String badge, boolean flag, boolean commitNow) {
        setTabBadge("third", badge, commitNow);
    }

    public String getFourthTabBadge() {
        return getTabBadge("fourth");
    }

    public void setFourthTabBadge(String badge, boolean flag, boolean commitNow) {
        setTabBadge("fourth", badge, commitNow);
    }

    public long getLastPopupTime() {
        return mPreferences.getLong("home_last_popup_time", 0);
    }

    public void setLastPopupTime(long time, boolean commitNow) {
        mEditor.putLong("home_last_popup_time", time);
        save(commitNow);
    }

    // Launcher: whether the app opens through the splash (flash) screen, on unless turned off
    public boolean isFlashEnabled() {
        return mPreferences.getBoolean("flash_enabled", true);
    }
}
