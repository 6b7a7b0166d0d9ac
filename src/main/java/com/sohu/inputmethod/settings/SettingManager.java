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
}
