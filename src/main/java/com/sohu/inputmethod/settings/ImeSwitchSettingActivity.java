package com.sohu.inputmethod.settings;

import android.app.Activity;

/**
 * How the user switches to and from this keyboard.
 */
public class ImeSwitchSettingActivity extends Activity {
}
