package com.sogou.toptennews;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the news module's service in the web process. On message 1, sent when the home
 * screen is destroyed, it ends the web process's work by stopping itself, unless the main process
 * still runs a download.
 */
public class WebProcessDestroyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("extra_message_what", 0) == 1
                && !intent.getBooleanExtra("mainprocess_downloadtask_exists", false)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
