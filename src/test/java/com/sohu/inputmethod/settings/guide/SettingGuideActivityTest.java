/*
 * Walks the setup guide through the two steps a user takes in the system: first enabling the
 * keyboard, then making it the default. It checks which guide button is active at each stage.
 * setIme fakes both steps by setting Robolectric's enabled input-method list and the secure
 * default-input-method setting. The test calls setIme before each event that makes the guide look
 * again: setup, a pause and resume, and a window-focus change. Once both steps hold, the guide
 * must finish, launch the class named in the "activity_name_key" extra, and clear its static
 * instance when destroyed.
 */
package com.sohu.inputmethod.settings.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIME;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingGuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the user does in the system: enables the app's keyboard and makes it the default. */
    public static void setIme(Application app, boolean enabled, boolean isDefault) {
        // The package and service class here match the ComponentName written to the default
        // setting below, so the enabled check and the default check both point at the same
        // keyboard.
        InputMethodInfo keyboard = new InputMethodInfo(app.getPackageName(), SogouIME.class.getName(), "Keyboard", null);
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(
                enabled ? Collections.singletonList(keyboard) : Collections.emptyList());
        // When the keyboard is not the default, the setting names another component instead of
        // being removed, so the guide sees a different keyboard chosen rather than no value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                isDefault ? new ComponentName(app, SogouIME.class).flattenToShortString() : "other/.Ime");
    }

    @Test
    public void stepsLeadBackToTheNamedLauncher() {
        // Neither step is done, so only the enable button may be active.
        setIme(app, false, false);
        ActivityController<SettingGuideActivity> controller = Robolectric.buildActivity(SettingGuideActivity.class,
                new Intent().putExtra("activity_name_key", "SogouIMESettingsLauncher")).setup();
        SettingGuideActivity guide = controller.get();
        assertSame(guide, SettingGuideActivity.instance);
        View enable = guide.findViewById(R.id.guide_enable);
        View select = guide.findViewById(R.id.guide_select);
        assertTrue(enable.isEnabled());
        assertFalse(select.isEnabled());
        enable.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the later launcher
        // check only sees what was started after this.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());

        setIme(app, true, false);
        // Pause then resume stands for coming back from the system settings; the buttons only
        // change after it.
        controller.pause().resume();
        assertFalse(enable.isEnabled());
        assertTrue(select.isEnabled());
        select.performClick();
        // Clicking select alone does not finish the guide; it needs the focus change below with
        // the keyboard set as default.
        assertFalse(guide.isFinishing());

        setIme(app, true, true);
        // With both steps done, regaining window focus is what makes the guide finish and open the
        // named launcher.
        guide.onWindowFocusChanged(true);
        assertTrue(guide.isFinishing());
        assertEquals("com.sohu.inputmethod.sogou.meitu.SogouIMESettingsLauncher",
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The queue is empty now, so the launcher was the only activity started after the enable
        // click.
        assertNull(shadowOf(guide).getNextStartedActivity());
        controller.pause().stop().destroy();
        // Destroying the guide clears the static instance, so a later guide never finds this one.
        assertNull(SettingGuideActivity.instance);
    }
}
