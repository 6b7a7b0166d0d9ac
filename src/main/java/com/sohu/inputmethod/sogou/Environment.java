package com.sohu.inputmethod.sogou;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sohu.inputmethod.sogou.meitu.SogouIME;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App-wide paths and device state, set up once by initialize.
 */
public final class Environment {
    public static String FILES_DIR;

    private Environment() {}

    public static void initialize(Context context) {
        FILES_DIR = context.getFilesDir().getAbsolutePath();
        DIMPRODUCT_UPLOAD_FILE = FILES_DIR + "/dimproduct/";
        initializeSettings(context);
    }

    // Network
    /** Directory of the barcode product lookup. */
    public static String DIMPRODUCT_UPLOAD_FILE;

    // Device state and view release
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the shared storage, where downloads go, is mounted and writable. */
    public static boolean isCanUseSdCard() {
        return android.os.Environment.MEDIA_MOUNTED.equals(
                android.os.Environment.getExternalStorageState());
    }

    /** Detaches the drawables of a view tree from their views so both can be collected. */
    public static void unbindDrawablesAndRecycle(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            if (image != null) {
                image.setCallback(null);
            }
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawablesAndRecycle(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    public static void releasePopupWindow(PopupWindow window) {
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
            }
            window.setContentView(null);
        }
    }

    // Home
    /**
     * Called last when the home screen is destroyed. Environment holds only paths, which the
     * app's other screens still use, so there is nothing to free.
     */
    public static void release() {
    }

    // The input method: this app's keyboard service, as the system knows it
    private static String imeId(Context context) {
        return new ComponentName(context, SogouIME.class).flattenToShortString();
    }

    /** Whether the user has enabled this app's keyboard in the system settings. */
    public static boolean isImeEnabled(Context context) {
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        String id = imeId(context);
        for (InputMethodInfo info : manager.getEnabledInputMethodList()) {
            if (id.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    /** Whether this app's keyboard is the default input method. */
    public static boolean checkDefault(Context context) {
        String current = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        return current != null
                && ComponentName.unflattenFromString(current).equals(ComponentName.unflattenFromString(imeId(context)));
    }

    /** Asks the VM to collect what a closed screen left. */
    public static void collectGarbage() {
        System.gc();
    }

    // Settings
    /** The tablet keyboard: set on screens of large size and up. */
    public static boolean LARGE_SCREEN_MODE_ENABLE;
    /** Whether the keyboard can float over the app; off on large screens. */
    public static boolean FLOAT_MODE_ENABLE;
    /** The folder of the user dictionary's files. */
    public static String SYSTEM_USER_DICT_FOLDER;

    private static void initializeSettings(Context context) {
        LARGE_SCREEN_MODE_ENABLE = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        FLOAT_MODE_ENABLE = !LARGE_SCREEN_MODE_ENABLE;
        SYSTEM_USER_DICT_FOLDER = FILES_DIR + "/userdict/";
    }

    /** Called when a screen has finished setting up; initialize has left nothing waiting. */
    public static void finishInit() {
    }

    /** A floating keyboard cannot be had on this device. */
    public static boolean isFloatModeDisabled(Context context) {
        return !FLOAT_MODE_ENABLE;
    }

    /** Whether an activity (of the package, where one is given) takes the intent. */
    public static boolean isIntentResolvable(Context context, Intent intent, String packageName) {
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (packageName == null || packageName.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /** The same question asked as the system resolves a start: a default activity takes it. */
    public static boolean isIntentResolvableFallback(Context context, Intent intent, String packageName) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info != null && (packageName == null || packageName.equals(info.activityInfo.packageName));
    }

    /**
     * Copies an asset to the app's files under the name given, unless it is there and overwrite is
     * off. MODE_WORLD_READABLE makes the copy readable by other apps.
     */
    public static void copyAssetToFile(Context context, String asset, String name, int mode,
            boolean overwrite) {
        File file = new File(context.getFilesDir(), name);
        if (file.exists() && !overwrite) {
            return;
        }
        try (InputStream in = context.getAssets().open(asset);
                OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            file.delete();
            return;
        }
        if ((mode & Context.MODE_WORLD_READABLE) != 0) {
            file.setReadable(true, false);
        }
    }

    /** Views the page at the URL. */
    public static Intent createUrlIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
