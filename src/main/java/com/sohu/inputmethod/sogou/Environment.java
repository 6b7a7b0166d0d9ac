package com.sohu.inputmethod.sogou;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sohu.inputmethod.sogou.meitu.SogouIME;

/**
 * App-wide paths and device state, set up once by initialize.
 */
public final class Environment {
    public static String FILES_DIR;

    private Environment() {}

    public static void initialize(Context context) {
        FILES_DIR = context.getFilesDir().getAbsolutePath();
        DIMPRODUCT_UPLOAD_FILE = FILES_DIR + "/dimproduct/";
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
    public static void unbindDrawablesAndRecyle(View view) {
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
                unbindDrawablesAndRecyle(group.getChildAt(i));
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
}
