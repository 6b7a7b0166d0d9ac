package com.sogou.hotfix.versionmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Stand-in for the hot-fix SDK's VersionManager: the build, patch and module versions, kept in
 * the SharedPreferences file "hotfix_version". A patch is named by "patch_name" ("_" for none),
 * which the SDK's patch download stores; "patch_enabled" is the SDK's switch for patches.
 */
public class VersionManager {
    private static final String NO_PATCH = "_";
    private static VersionManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private VersionManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("hotfix_version", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context.
     */
    public static synchronized VersionManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new VersionManager(appContext);
        }
        return sInstance;
    }

    /**
     * The extracted dex belongs to the app version last recorded; another installed version
     * needs it extracted again.
     */
    public boolean shouldReextractDex() {
        try {
            String installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            return !installed.equals(mPreferences.getString("version_app", null));
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public boolean isPatchEnabled() {
        return mPreferences.getBoolean("patch_enabled", true);
    }

    public String getPatchName() {
        return mPreferences.getString("patch_name", NO_PATCH);
    }

    public void resetPatchVersion() {
        mPreferences.edit().putString("patch_name", NO_PATCH).apply();
    }

    public void saveBuildVersion(String buildVersion) {
        mPreferences.edit().putString("build_version", buildVersion).apply();
    }

    /**
     * Creates the directory patches are downloaded to, for this build.
     */
    public void initPatchDir(String dir, String buildVersion) {
        new File(dir).mkdirs();
        mPreferences.edit().putString("patch_dir", dir).apply();
    }

    public void putVersionName(String module, String versionName) {
        mPreferences.edit().putString("version_" + module, versionName).apply();
    }
}
