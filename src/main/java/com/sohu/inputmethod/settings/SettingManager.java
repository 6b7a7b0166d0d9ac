package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sohu.inputmethod.sogou.R;

import unnamed.ServiceHelper;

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

    // Settings screen. The options the screen shows are kept under its preference keys
    // (xml/settings), so what it stores and what is read here is one value; the rest the keyboard
    // and the engine keep under their own keys.
    /** The defaults of the key sound level and of the keyboard's colour and icon lists. */
    public static final int defaultSoundLevel = 5;
    public static final String defaultThemeColor = "1";
    public static final String defaultThemeIcon = "1";

    private String key(int id) {
        return mContext.getString(id);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value, boolean commitNow) {
        mEditor.putBoolean(key, value);
        save(commitNow);
    }

    /** Writes what the setters have left waiting. */
    public void applyChanges() {
        mEditor.apply();
    }

    /** Called when the settings screen stops: nothing it changed is left unwritten. */
    public boolean checkOnStop() {
        applyChanges();
        return true;
    }

    /** The settings screen's dialog, shown by its handler. */
    public AlertDialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity).create();
    }

    /** Stores the screen's defaults for the options not stored yet, as the screen shows them. */
    public void prepareSettings() {
        PreferenceManager.setDefaultValues(mContext, R.xml.settings, false);
    }

    /** The channel the app was published through, from the manifest. */
    public String getChannel() {
        try {
            Bundle metaData = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // Shown once on the next opening of the settings (the auto-start prompt)
    public boolean isPendingPrompt() {
        return mPreferences.getBoolean("settings_pending_prompt", false);
    }

    public void setPendingPrompt(boolean pending, boolean flag, boolean commitNow) {
        setBoolean("settings_pending_prompt", pending, commitNow);
    }

    // Entries the screen shows by these switches
    public boolean isMarketEntryHidden() {
        return mPreferences.getBoolean("market_entry_hidden", false);
    }

    /** What the app store says of the latest version, null while it said nothing. */
    public String getMarketInfo() {
        return mPreferences.getString("market_info", null);
    }

    public boolean isAdvancedOptionsEnabled() {
        return mPreferences.getBoolean("advanced_options", false);
    }

    public boolean isExtraAdvancedItemEnabled() {
        return mPreferences.getBoolean("extra_advanced_item", false);
    }

    public boolean canHideShortcuts() {
        return mPreferences.getBoolean("shortcuts_hideable", false);
    }

    public int getExtraContainerCount() {
        return mPreferences.getInt("extra_container_count", 0);
    }

    // Options of the screen
    public boolean isAutoStartEnabled() {
        return mPreferences.getBoolean(key(R.string.pref_auto_start), false);
    }

    public void setAutoStartEnabled(boolean enabled, boolean flag, boolean commitNow) {
        setBoolean(key(R.string.pref_auto_start), enabled, commitNow);
    }

    /** The network option is the user's consent to the app's use of the network. */
    public boolean isNetworkOptionEnabled() {
        return ServiceHelper.getInstance(mContext).hasNetPermission();
    }

    public void setNetworkOption(boolean enabled, boolean commitNow) {
        ServiceHelper.getInstance(mContext).setNetPermission(enabled);
    }

    /** "0" standard; the special modes 2 and 4 to 9 go without fuzzy pinyin, prediction and smart symbols. */
    public String getInputMode() {
        return mPreferences.getString(key(R.string.pref_input_mode), "0");
    }

    public void setInputMode(String mode, boolean flag, boolean commitNow) {
        mEditor.putString(key(R.string.pref_input_mode), mode);
        save(commitNow);
    }

    public void setSpecialModeEnabled(boolean enabled, boolean flag, boolean commitNow) {
        setBoolean("special_mode", enabled, commitNow);
    }

    public boolean isQuickAccessibilityEnabled() {
        return mPreferences.getBoolean(key(R.string.pref_quick_accessibility), false);
    }

    public void setQuickAccessibilityEnabled(boolean enabled, boolean flag, boolean commitNow) {
        setBoolean(key(R.string.pref_quick_accessibility), enabled, commitNow);
    }

    public boolean isShortcutsHidden() {
        return mPreferences.getBoolean(key(R.string.pref_hide_shortcuts), false);
    }

    public boolean isExtraContainerHidden() {
        return mPreferences.getBoolean(key(R.string.pref_hide_extra), false);
    }

    public void setExtraContainerHidden(boolean hidden, boolean flag, boolean commitNow) {
        setBoolean(key(R.string.pref_hide_extra), hidden, commitNow);
    }

    /** 2 while the extra panel shows, 3 while it is hidden. */
    public void setExtraContainerState(int state, boolean commitNow) {
        mEditor.putInt("extra_container_state", state);
        save(commitNow);
    }

    /** How the status bar icon shows (1 while typing, 2 always), stored as the screen's radios store it. */
    public void setStatusNotifyMode(int mode) {
        mEditor.putString(key(R.string.pref_status_icon_mode), String.valueOf(mode));
        save(true);
    }

    /** The user dictionary is on again: its words are used and learned as before. */
    public void restoreUserDict() {
        setBoolean(key(R.string.pref_user_dict), true, true);
    }

    /** The keyboard height is the standard one (until the user sets another). */
    public void setKeyboardHeightDefault(boolean isDefault, boolean flag, boolean commitNow) {
        setBoolean("keyboard_height_default", isDefault, commitNow);
    }

    // What the engine has stored of the user dictionary
    public int getUserDictCount() {
        return mPreferences.getInt("user_dict_count", 0);
    }

    public String getUserDictPrefix() {
        return mPreferences.getString("user_dict_prefix", "");
    }

    public String getUserDictSuffix() {
        return mPreferences.getString("user_dict_suffix", "");
    }

    public int getDictVersion() {
        return mPreferences.getInt("dict_version", 0);
    }

    /** The language of the hardware keyboard's page-turn settings, null while none is set. */
    public String getHkbLanguageName() {
        return mPreferences.getString("hkb_language_name", null);
    }

    // Written when the settings are reset
    public void setSoundMode(int mode, boolean flag, boolean commitNow) {
        mEditor.putInt("sound_mode", mode);
        save(commitNow);
    }

    public void setVibrationMode(int mode, boolean flag, boolean commitNow) {
        mEditor.putInt("vibration_mode", mode);
        save(commitNow);
    }

    public void setCloudCorrectionEnabled(boolean enabled, boolean flag, boolean commitNow) {
        setBoolean("cloud_correction", enabled, commitNow);
    }

    public void setCloudPredictionEnabled(boolean enabled, boolean flag, boolean commitNow) {
        setBoolean("cloud_prediction", enabled, commitNow);
    }

    public void setCloudFlag(boolean value, boolean flag, boolean commitNow) {
        setBoolean("cloud_flag", value, commitNow);
    }

    /** Forgets the skin theme last applied. */
    public void clearThemeInfo() {
        mEditor.remove("theme_info");
        save(true);
    }

    public void setThemeEnabled(boolean enabled, boolean flag, boolean commitNow) {
        setBoolean("theme_enabled", enabled, commitNow);
    }

    public void setDefaultsApplied(boolean applied, boolean flag, boolean commitNow) {
        setBoolean("defaults_applied", applied, commitNow);
    }

    public void setMainColor(int color, boolean flag, boolean commitNow) {
        mEditor.putInt(key(R.string.pref_main_color), color);
        save(commitNow);
    }

    public void setRecommendEnabled(boolean enabled, boolean flag, boolean commitNow) {
        setBoolean("recommend_enabled", enabled, commitNow);
    }

    public void setCheckInterval(long interval) {
        mEditor.putLong("check_interval", interval);
        save(true);
    }

    public void setTipsEnabled(boolean enabled, boolean commitNow) {
        setBoolean("tips_enabled", enabled, commitNow);
    }

    public void setHandwritingColor(int color, boolean commitNow) {
        mEditor.putInt("handwriting_color", color);
        save(commitNow);
    }

    public void setHandwritingWidth(float width, boolean commitNow) {
        mEditor.putFloat("handwriting_width", width);
        save(commitNow);
    }

    public void setSlideInputEnabled(boolean enabled, boolean commitNow) {
        setBoolean("slide_input", enabled, commitNow);
    }

    public void setSlideCandidateEnabled(boolean enabled, boolean commitNow) {
        setBoolean("slide_candidate", enabled, commitNow);
    }
}
