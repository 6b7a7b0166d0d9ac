package com.sogou.hotfix.patcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the hot-fix SDK's ApplicationShell: the class the shell Application creates by
 * reflection (so that a patch can replace it) and hands its start-up calls on to.
 */
public abstract class ApplicationShell {

    public void attachBaseContext(Context base) {
    }

    public void onCreate() {
    }

    public ComponentName startService(Intent service) {
        return null;
    }
}
