package com.sohu.inputmethod.settings.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sohu.inputmethod.sogou.Environment;
import com.sohu.inputmethod.sogou.R;

/**
 * Guides the user to enable the keyboard in the system settings, then to pick it as the input
 * method. Once both are done it opens the screen named by the extra activity_name_key (a class of
 * the package below, e.g. "SogouIMELauncher") and closes.
 */
public class SettingGuideActivity extends Activity implements View.OnClickListener {
    private static final String CALLER_PACKAGE = "com.sohu.inputmethod.sogou.meitu.";

    /** The guide on screen, if any; the launchers close it. */
    public static SettingGuideActivity instance;

    private View mEnableButton;
    private View mSelectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.setting_guide);
        mEnableButton = findViewById(R.id.guide_enable);
        mSelectButton = findViewById(R.id.guide_select);
        mEnableButton.setOnClickListener(this);
        mSelectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mEnableButton) {
            startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        } else {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkSteps();
    }

    /** The picker is a window over this screen, which gets the focus back when it closes. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            checkSteps();
        }
    }

    private void checkSteps() {
        if (isFinishing()) {
            return;
        }
        boolean enabled = Environment.isImeEnabled(getApplicationContext());
        if (enabled && Environment.checkDefault(getApplicationContext())) {
            String caller = getIntent().getStringExtra("activity_name_key");
            if (caller != null) {
                startActivity(new Intent().setClassName(this, CALLER_PACKAGE + caller));
            }
            finish();
            return;
        }
        mEnableButton.setEnabled(!enabled);
        mSelectButton.setEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
