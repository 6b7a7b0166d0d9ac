package com.sohu.inputmethod.settings;

import android.preference.PreferenceActivity;

/**
 * The base of the app's settings screens. Its preferences are kept in the default
 * SharedPreferences, which SettingManager reads.
 */
public class SogouPreferenceActivity extends PreferenceActivity {
}
