/*
 * Decides what the settings entry point opens. It opens the setup guide when the IME is not
 * enabled or not default; otherwise it opens the SogouIMESettings screen, unless the stored
 * settings version differs from the current build string. In that stale case a message with what 1
 * goes to SettingsLauncherHandler and the activity stays open, with the dialog reachable through
 * the static accessors. onDestroy dismisses the dialog and clears the handler queue.
 */
package com.sohu.inputmethod.sogou.meitu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.sohu.inputmethod.settings.guide.SettingGuideActivity;
import com.sohu.inputmethod.sogou.Environment;

import unnamed.AppDialog;
import unnamed.SettingsDialogDismissListener;
import unnamed.SettingsLauncherHandler;
import unnamed.SettingsNegativeClickListener;
import unnamed.SettingsPositiveClickListener;

public class SogouIMESettingsLauncher extends Activity {
    private AppDialog dialog = null;
    private Handler handler = new SettingsLauncherHandler(this);

    /**
     * Static accessors expose the private dialog field to other classes; setDialog returns the
     * value it stores.
     */
    public static AppDialog getDialog(SogouIMESettingsLauncher launcher) {
        return launcher.dialog;
    }

    public static AppDialog setDialog(SogouIMESettingsLauncher launcher, AppDialog dialog) {
        return launcher.dialog = dialog;
    }

    public static void showDialog(SogouIMESettingsLauncher launcher) {
        launcher.buildDialog();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Environment.isImeEnabled(this.getApplicationContext())) {
            // 如果效果页面完成，则显示设置主页面
            if (Environment.checkDefault(this.getApplicationContext())) {
                // A stale version sends message 1 to the handler instead of finishing, so this
                // activity remains until something else closes it.
                if(this.isVersionStale()) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Intent intent = new Intent(this, SogouIMESettings.class);
                    this.startActivity(intent);
                    this.finish();
                }

            } else {
                // 如果效果页面未完成，则重新显示效果页面
                Intent intent = new Intent(this, SettingGuideActivity.class);
                intent.putExtra("activity_name_key", "SogouIMESettingsLauncher");
                this.startActivity(intent);
                this.finish();
            }

        } else {
            // 输入法未启用，显示引导页面
            Intent intent = new Intent(this, SettingGuideActivity.class);
            intent.putExtra("activity_name_key", "SogouIMESettingsLauncher");
            this.startActivity(intent);
            this.finish();
        }


    }
    /**
     * Reuses an existing dialog, then sets both buttons' texts and listeners before showing it.
     */
    private void buildDialog() {
        if (this.dialog == null) {
            this.dialog = new AppDialog(this);
        }

        this.dialog.setTitleText(this.getString(2131428328));
        this.dialog.setNegativeButtonText(this.getString(2131427800));
        this.dialog.setPositiveButtonText(this.getString(2131427677));
        this.dialog.enableTitle();
        this.dialog.enableNegativeButton();
        this.dialog.setNegativeButtonListener(new SettingsNegativeClickListener(this));
        this.dialog.setOnDismissListener(new SettingsDialogDismissListener(this));
        this.dialog.enablePositiveButton();
        this.dialog.setPositiveButtonListener(new SettingsPositiveClickListener(this));
        this.dialog.show();
    }
    /**
     * Compares the preference stored under a resource-named key with the current build string
     * resource, and counts a missing value as stale. Example: on a first run nothing is stored,
     * settingVersion is null and the result is true.
     */
    public boolean isVersionStale() {
        boolean stale = false;
        SharedPreferences queryPreferences= PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String settingVersion = queryPreferences.getString(this.getString(2131429417),null);
        String currentVersion = this.getApplicationContext().getString(2131428559);
        if (settingVersion == null || !settingVersion.equals(currentVersion)) {
            stale = true;
        } else {
            stale = false;
        }
        return stale;
    }
    @Override
    public void finish() {
        // Exceptions from the framework finish are swallowed.
        try {
            super.finish();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        // Cleared whether or not it was showing, unlike SogouIMELauncher, which clears it only
        // after a dismiss.
        this.dialog = null;
        if (this.handler != null) {
            // Drops any pending stale-version message so that it is not handled after destruction.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        super.onDestroy();
        Environment.collectGarbage();
    }
}
