package com.sogou.firstscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.sohu.inputmethod.sogou.meitu.SogouIMEHomeActivity;

/**
 * Stand-in for the splash ("flash") screen of the app's first-screen module, which is not here.
 * It shows the app's name for a moment, then starts the intent it was handed
 * (flash_transfer_intent, with flash_start_from 1) or else the home screen, and closes.
 */
public class SogouLauncherActivity extends Activity {
    public static final long SHOW_MILLIS = 1500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            openNext();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        name.setTextSize(32);
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        name.setBackgroundColor(0xFFF54076);
        setContentView(name);
        mHandler.postDelayed(mNext, SHOW_MILLIS);
    }

    private void openNext() {
        Intent next = getIntent().getParcelableExtra("flash_transfer_intent");
        if (next == null) {
            next = new Intent(this, SogouIMEHomeActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("extra_can_show_upgrade_dialog", true);
        }
        startActivity(next);
        finish();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mNext);
        super.onDestroy();
    }
}
