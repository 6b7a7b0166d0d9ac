/*
 * Robolectric tests for the launcher activity, which reads the incoming intent and decides where
 * the user goes. If the input method is not ready it goes to the setup guide. A plain open goes to
 * the home screen, either directly or through the splash activity, depending on the
 * "flash_enabled" preference. Transfer extras lead to a browser, the web screen or nothing. A
 * network consent dialog comes first when that permission is off. setUp puts the app into a ready
 * state, so each test changes only what it checks. Each test then launches with a crafted intent,
 * asserts that the launcher finishes, and uses follow to build the screen it started. Statistics
 * counter slots are read before and after a launch to check their increments.
 */
package com.sohu.inputmethod.sogou.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sogou.firstscreen.SogouLauncherActivity;
import com.sogou.toptennews.WebActivity;
import com.sohu.inputmethod.settings.guide.SettingGuideActivity;
import com.sohu.inputmethod.settings.guide.SettingGuideActivityTest;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.sogou.R;

import contentserver.ContentServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ServiceHelper;

@RunWith(RobolectricTestRunner.class)
public class SogouIMELauncherTest {
    /**
     * The application that Robolectric creates for each test; every helper and preference read
     * below goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same array object as StatisticsData.counters, not a copy, so a slot read after a launch
     * sees the increments the launcher made.
     */
    private final int[] counts = StatisticsData.counters;

    @Before
    public void setUp() throws Exception {
        // The home activity keeps this flag in a static field, so a value left by an earlier test
        // would otherwise carry into this one.
        SogouIMEHomeActivity.isRunning = false;
        // Both flags true give the ready state; the tests that pass false as the last argument get
        // the guide instead of any other route.
        SettingGuideActivityTest.setIme(app, true, true);
        // With network permission on, no consent dialog stands in front of the routes;
        // noConsentAsksFirst turns it off to reach the dialog.
        ServiceHelper.getInstance(app).setNetPermission(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Started before every test and stopped in tearDown, so each test gets its own run of the
        // content server.
        ContentServer.start();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    private static SogouIMELauncher launch(Intent intent) {
        // setup() runs the activity through create, start and resume, and the activity is returned
        // even when it finished itself while being created.
        return Robolectric.buildActivity(SogouIMELauncher.class, intent).setup().get();
    }

    private static Intent transfer(int to) {
        // The target value picks the route; in these tests 0 is a hot word, 1 a browser URL, 2 the
        // web screen, and 7 a value the launcher ignores.
        return new Intent().putExtra("sogou_transfer_type_from", 1).putExtra("sogou_transfer_type_to", to);
    }

    private void setFlash(boolean enabled) {
        // commit() writes synchronously, so the launcher built right after this already reads the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("flash_enabled", enabled).commit();
    }

    /** Starts the screen that the given one started last, as Android would. */
    private static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the following intent or null; if nothing was started, the next line fails with a
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The screen class is looked up by the component's class name, and asSubclass throws if
        // that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The splash, once shown long enough, opens what comes next and closes. */
    private static Activity afterSplash(Activity splash) throws Exception {
        assertTrue(splash instanceof SogouLauncherActivity);
        // Advancing the main looper's clock by the splash time runs the splash's delayed step,
        // which starts the next screen and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SogouLauncherActivity.SHOW_MILLIS));
        assertTrue(splash.isFinishing());
        return follow(splash);
    }

    private static void assertHomeOnFirstTab(Activity home) {
        assertTrue(home instanceof SogouIMEHomeActivity);
        // Home must open on the first tab: the first label is selected and the second is not.
        assertTrue(home.findViewById(R.id.home_tab1_label).isSelected());
        assertFalse(home.findViewById(R.id.home_tab2_label).isSelected());
    }

    @Test
    public void imeNotReadyOpensGuideAndFinishes() throws Exception {
        // Runs with the first flag off and then on, always with the second flag off; both must
        // route to the guide.
        for (boolean enabled : new boolean[] {false, true}) {
            SettingGuideActivityTest.setIme(app, enabled, false);
            // A guide that is already open must be finished by the launcher before it starts a
            // fresh one.
            SettingGuideActivity oldGuide = Robolectric.buildActivity(SettingGuideActivity.class).setup().get();
            SogouIMELauncher launcher = launch(new Intent());
            assertTrue(oldGuide.isFinishing());
            assertTrue(launcher.isFinishing());
            Intent guide = shadowOf(launcher).getNextStartedActivity();
            assertEquals(SettingGuideActivity.class.getName(), guide.getComponent().getClassName());
            // The extra names the activity that sent the user to the guide.
            assertEquals("SogouIMELauncher", guide.getStringExtra("activity_name_key"));
        }
    }

    @Test
    public void plainOpenGoesHomeAndCounts() throws Exception {
        setFlash(false);
        // Snapshots of counter slots 659 and 660; a plain open with the flash off must add exactly
        // one to each.
        int opened = counts[659];
        int home = counts[660];
        SogouIMELauncher launcher = launch(new Intent());
        assertTrue(launcher.isFinishing());
        assertEquals(opened + 1, counts[659]);
        assertEquals(home + 1, counts[660]);
        assertHomeOnFirstTab(follow(launcher));
    }

    @Test
    public void plainOpenWithFlashGoesThroughSplash() throws Exception {
        // The flash preference is left unset here, and by default the plain open goes through the
        // splash.
        SogouIMELauncher launcher = launch(new Intent());
        assertTrue(launcher.isFinishing());
        Activity splash = follow(launcher);
        // The splash is told where it was started from: 0 here for a plain open, and 1 for a hot
        // word.
        assertEquals(0, splash.getIntent().getIntExtra("flash_start_from", -1));
        assertHomeOnFirstTab(afterSplash(splash));
    }

    @Test
    public void hotWordOpensDictionaryTabThroughSplash() throws Exception {
        // The id "42" must survive two hops, launcher to splash to home, and arrive as the
        // "hotword_id" extra.
        SogouIMELauncher launcher = launch(transfer(0).putExtra("sogou_transfer_hotdict_id", "42"));
        assertTrue(launcher.isFinishing());
        Activity splash = follow(launcher);
        assertEquals(1, splash.getIntent().getIntExtra("flash_start_from", -1));
        Activity home = afterSplash(splash);
        assertEquals("42", home.getIntent().getStringExtra("hotword_id"));
        assertHomeOnFirstTab(home);
    }

    @Test
    public void urlOpensInBrowser() {
        // Counter slot 1716 goes up by one for the browser route; slot 1714 does the same for the
        // web screen.
        int before = counts[1716];
        SogouIMELauncher launcher = launch(transfer(1).putExtra("sogou_transfer_brower_url", "http://127.0.0.1:18080/a"));
        assertTrue(launcher.isFinishing());
        Intent browser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/a", browser.getDataString());
        assertEquals(before + 1, counts[1716]);
    }

    @Test
    public void webPageOpensWebScreenWithExtras() throws Exception {
        setFlash(false);
        int before = counts[1714];
        SogouIMELauncher launcher = launch(transfer(2).putExtra("sogou_transfer_web_url", "http://127.0.0.1:18080/b"));
        assertTrue(launcher.isFinishing());
        assertEquals(before + 1, counts[1714]);
        Activity web = follow(launcher);
        assertTrue(web instanceof WebActivity);
        assertEquals(2, web.getIntent().getIntExtra("sogou_transfer_type_to", -1));
        // The web screen's root layout is the first child of the content frame, and the WebView is
        // that layout's second child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18080/b", shadowOf((WebView) layout.getChildAt(1)).getLastLoadedUrl());
    }

    @Test
    public void otherTargetOnlyFinishesAndHotWordWithoutIdGoesHome() throws Exception {
        // An unhandled target finishes the launcher without starting anything.
        SogouIMELauncher launcher = launch(transfer(7));
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        setFlash(false);
        // A hot word without an id falls back to the plain home route.
        assertHomeOnFirstTab(follow(launch(transfer(0))));
    }

    @Test
    public void noConsentAsksFirst() throws Exception {
        setFlash(false);
        // With consent off, the launcher shows a dialog and neither finishes nor starts anything
        // until the user answers it.
        ServiceHelper.getInstance(app).setNetPermission(false);
        SogouIMELauncher launcher = launch(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's click handler may post its work, so the looper is drained before the
        // launcher's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(ServiceHelper.getInstance(app).hasNetPermission());

        // A second launch answered with the positive button stores the permission and then takes
        // the normal home route.
        launcher = launch(new Intent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ServiceHelper.getInstance(app).hasNetPermission());
        assertTrue(launcher.isFinishing());
        assertHomeOnFirstTab(follow(launcher));
    }
}
