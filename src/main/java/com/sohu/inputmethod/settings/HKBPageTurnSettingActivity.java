package com.sohu.inputmethod.settings;

import android.app.Activity;

/**
 * The page-turn keys of a hardware keyboard.
 */
public class HKBPageTurnSettingActivity extends Activity {
}
