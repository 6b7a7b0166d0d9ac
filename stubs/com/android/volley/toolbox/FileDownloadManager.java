package com.android.volley.toolbox;

import android.content.Context;

/**
 * Stand-in for the download manager of the app's Volley fork, with the members the home screen
 * calls. Nothing in this build queues a download through it, so none runs; recycle lets the
 * instance go.
 */
public class FileDownloadManager {
    private static FileDownloadManager sInstance;

    private final Context mContext;

    private FileDownloadManager(Context context) {
        mContext = context;
    }

    /**
     * One instance per application context.
     */
    public static synchronized FileDownloadManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new FileDownloadManager(appContext);
        }
        return sInstance;
    }

    public boolean hasDownloadTaskRunging() {
        return false;
    }

    public void recycle() {
        synchronized (FileDownloadManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
