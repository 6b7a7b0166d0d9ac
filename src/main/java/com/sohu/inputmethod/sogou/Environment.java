package com.sohu.inputmethod.sogou;

import android.content.Context;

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
}
