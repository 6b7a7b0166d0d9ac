/*
 * Tests for the settings launcher activity. When the input method is not ready, the launcher sends
 * the user to the setup guide. Otherwise it opens the settings screen, but when the stored
 * settings version differs from the build version it first shows a dialog, and either answer of
 * that dialog stores the build version. Each test stores the preferences it needs and builds a
 * fresh launcher through launch, then reads the launcher's state and the intent it started.
 */
package com.sohu.inputmethod.sogou.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sohu.inputmethod.settings.guide.SettingGuideActivity;
import com.sohu.inputmethod.settings.guide.SettingGuideActivityTest;
import com.sohu.inputmethod.sogou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppDialog;

@RunWith(RobolectricTestRunner.class)
public class SogouIMESettingsLauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences, where the launcher keeps the settings version under the key read
     * from a string resource.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    private final String versionKey = app.getString(R.string.pref_settings_version);

    private SogouIMESettingsLauncher launch() {
        SogouIMESettingsLauncher launcher = Robolectric.buildActivity(SogouIMESettingsLauncher.class).setup().get();
        // Work posted while the activity was created, such as the finish and the start of the next
        // screen, runs before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static Intent next(SogouIMESettingsLauncher launcher) {
        // Removes and returns the intent at the head of the shadow's queue, or null if nothing was
        // started.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void imeNotReadyOpensTheGuide() {
        // Both cases of the first flag, with the second flag off, must end at the guide, and the
        // guide is told which launcher sent the user there.
        for (boolean enabled : new boolean[] {false, true}) {
            SettingGuideActivityTest.setIme(app, enabled, false);
            SogouIMESettingsLauncher launcher = launch();
            assertTrue(launcher.isFinishing());
            Intent guide = next(launcher);
            assertEquals(SettingGuideActivity.class.getName(), guide.getComponent().getClassName());
            assertEquals("SogouIMESettingsLauncher", guide.getStringExtra("activity_name_key"));
        }
    }

    @Test
    public void readyOpensTheSettings() {
        SettingGuideActivityTest.setIme(app, true, true);
        // The stored version equals the build version, so no dialog appears and the settings open
        // at once.
        sp.edit().putString(versionKey, app.getString(R.string.build_version)).commit();
        SogouIMESettingsLauncher launcher = launch();
        assertTrue(launcher.isFinishing());
        assertEquals(SogouIMESettings.class.getName(), next(launcher).getComponent().getClassName());
    }

    @Test
    public void olderSettingsVersionAsksOnceAndTheButtonsDoWhatTheySay() {
        SettingGuideActivityTest.setIme(app, true, true);
        // One pass for each dialog button, starting from the same stored state each time.
        for (int button : new int[] {R.id.app_dialog_positive, R.id.app_dialog_negative}) {
            // Reset to an older value on every pass, because the previous pass's answer stored the
            // build version.
            sp.edit().putString(versionKey, "r0").commit();
            SogouIMESettingsLauncher launcher = launch();
            // Reads the launcher's dialog through its static accessor, which returns null when no
            // dialog was shown.
            AppDialog dialog = SogouIMESettingsLauncher.getDialog(launcher);
            assertTrue(dialog.isShowing());
            assertFalse(launcher.isFinishing());
            dialog.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertTrue(launcher.isFinishing());
            // Either button stores the build version, which is why the user is asked only once;
            // the positive button then opens the settings and the negative one starts nothing.
            assertEquals(app.getString(R.string.build_version), sp.getString(versionKey, null));
            Intent started = next(launcher);
            if (button == R.id.app_dialog_positive) {
                assertEquals(SogouIMESettings.class.getName(), started.getComponent().getClassName());
            } else {
                assertNull(started);
            }
        }
        // stored now: the settings open without asking
        assertNull(SogouIMESettingsLauncher.getDialog(launch()));
    }
}
