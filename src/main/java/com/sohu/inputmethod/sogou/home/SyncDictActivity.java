package com.sohu.inputmethod.sogou.home;

import android.app.Activity;

/**
 * Syncs the user dictionary with the cloud.
 */
public class SyncDictActivity extends Activity {
}
