/*
 * Drives the home screen through Robolectric against a local ContentServer, checking its four
 * bottom tabs and their inner tabs, the chain of phone and storage permission requests, tab badges
 * built from server data and settings, the upgrade and update popups, and back and destroy. Tests
 * open the screen through open or openGranted, steer it with clicks, intents and lifecycle calls
 * on the shared controller, and read the state back from views. waitFor pumps the main looper
 * while the server's answers arrive. Static fields of the activity carry over between tests, so
 * setUp resets them first.
 */
package com.sohu.inputmethod.sogou.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.R;

import contentserver.ContentServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.HomeStatus;
import unnamed.PermissionDialog;
import unnamed.SogouRequestManager;
import unnamed.UpdateChecker;

@RunWith(RobolectricTestRunner.class)
public class SogouIMEHomeActivityTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Index i in both arrays belongs to tab i + 1, which selectedTab relies on.
     */
    private static final int[] TAB_LABELS = {R.id.home_tab1_label, R.id.home_tab2_label,
            R.id.home_tab3_label, R.id.home_tab4_label};
    private static final int[] TAB_ICONS = {R.id.home_tab1_icon, R.id.home_tab2_icon,
            R.id.home_tab3_icon, R.id.home_tab4_icon};

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SogouIMEHomeActivity> controller;
    private SogouIMEHomeActivity home;

    @Before
    public void setUp() throws Exception {
        // selectedTab and homeStatus are static and outlive a test, so each test starts from tab 1
        // and an empty status.
        SogouIMEHomeActivity.selectedTab = 1;
        SogouIMEHomeActivity.homeStatus = new HomeStatus();
        ContentServer.start();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    private void open(Intent intent) {
        // setup() runs the whole start-up lifecycle. A test that opens twice then works on the
        // latest controller and screen.
        controller = Robolectric.buildActivity(SogouIMEHomeActivity.class, intent).setup();
        home = controller.get();
    }

    /** Opens the home with both permissions granted and waits for its requests to be answered. */
    private void openGranted(Intent intent) {
        shadowOf(app).grantPermissions(PHONE, STORAGE);
        open(intent);
        // Waits until BackgroundService no longer finds request type 147 or the update checker's
        // type, so assertions see the answered data.
        waitFor(() -> BackgroundService.getInstance(app).findRequest(147) == -1
                && BackgroundService.getInstance(app).findRequest(UpdateChecker.REQUEST_TYPE) == -1);
    }

    /** Brings the home back with a new intent, the way Android does for NEW_TASK|CLEAR_TOP. */
    private void bringBack(Intent intent) {
        // pause, newIntent, resume is the order in which an activity that is already running gets
        // a new intent.
        controller.pause().newIntent(intent).resume();
    }

    private static Intent tabs(int tab, String innerExtra, int innerTab) {
        // The outer tab is always under "selected_tab", while the inner tab's key depends on the
        // page, which is why the caller names it.
        return new Intent().putExtra("selected_tab", tab).putExtra(innerExtra, innerTab);
    }

    private void waitFor(BooleanSupplier done) {
        // Polls the main looper every 10 ms for up to 10 s. One more idle after the loop runs
        // tasks queued at the deadline, and the final assert turns a timeout into a failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private ViewGroup pages() {
        return home.findViewById(R.id.entrance_container);
    }

    /** The one tab whose label and icon are selected, 0 for none, -1 when they disagree. */
    private int selectedTab() {
        int selected = 0;
        for (int i = 0; i < 4; i++) {
            boolean label = home.findViewById(TAB_LABELS[i]).isSelected();
            boolean icon = false;
            // An icon counts as selected when state_selected is in its drawable state, so a label
            // and its icon are compared state for state.
            for (int state : ((ImageView) home.findViewById(TAB_ICONS[i])).getDrawableState()) {
                icon |= state == android.R.attr.state_selected;
            }
            if (label != icon) {
                return -1;
            }
            if (label) {
                // A second selected tab makes the result -1. For example, tabs 2 and 3 both
                // selected: the first gives 3 and the second gives -1.
                selected = selected == 0 ? i + 1 : -1;
            }
        }
        return selected;
    }

    /** The selected inner tab of the page shown, -1 for a page without inner tabs. */
    private int innerTab() {
        ViewGroup bar = home.findViewById(R.id.home_inner_tabs);
        // The bar is null on pages without inner tabs. The null check in the loop condition then
        // yields -1, as does a bar with nothing selected.
        for (int i = 0; bar != null && i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    private TextView badge(int id) {
        return home.findViewById(id);
    }

    @Test
    public void opensOnNamedTabAndSwitchesByClickAndNewIntent() {
        openGranted(tabs(3, "expression_selected_tab", 1));
        assertEquals(3, selectedTab());
        assertEquals(1, pages().getChildCount());
        ViewGroup expression = (ViewGroup) pages().getChildAt(0);
        assertEquals(1, expression.getChildCount());
        assertEquals(1, innerTab());

        // Switching to tab 1 empties the expression page, yet the container still holds one page:
        // the new tab's page replaces the old one.
        home.findViewById(R.id.home_tab1_container).performClick();
        assertEquals(1, selectedTab());
        assertEquals(0, expression.getChildCount());
        assertEquals(1, pages().getChildCount());
        assertEquals(0, innerTab());

        // inner tab 2 picked, then the home is brought back without an inner tab
        ((ViewGroup) home.findViewById(R.id.home_inner_tabs)).getChildAt(2).performClick();
        // Bringing the home back on tab 1 keeps inner tab 2, the one picked by hand, rather than
        // resetting it.
        bringBack(new Intent().putExtra("selected_tab", 1));
        assertEquals(1, selectedTab());
        assertEquals(2, innerTab());
        bringBack(new Intent().putExtra("selected_tab", 4));
        assertEquals(4, selectedTab());
        assertEquals(-1, innerTab());
        // Coming back to tab 1 from tab 4 shows inner tab 2 again, so the inner choice outlives a
        // tab switch.
        home.findViewById(R.id.home_tab1_label).performClick();
        assertEquals(2, innerTab());
    }

    @Test
    public void permissionChainSelectsTabOnceBothAreGranted() {
        open(tabs(2, "hotdict_tab_index", 0));
        // With nothing granted, the home asks for the phone permission first (code 3000) and shows
        // no page and no selected tab.
        assertEquals(3000, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(0, pages().getChildCount());
        assertEquals(0, selectedTab());

        shadowOf(app).grantPermissions(PHONE);
        // Results are passed to the activity directly. Granting the phone permission leads to the
        // storage request (3001), and only after both are granted does tab 2 open.
        home.onRequestPermissionsResult(3000, new String[] {PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(3001, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(0, pages().getChildCount());

        shadowOf(app).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(3001, new String[] {STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(2, selectedTab());
        assertEquals(1, pages().getChildCount());
    }

    /** The latest PermissionDialog shown (the update prompt may come after it). */
    private PermissionDialog permissionDialog() {
        // Keeps the last PermissionDialog among every dialog shown, since the latest dialog
        // overall may be the update prompt.
        PermissionDialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PermissionDialog) {
                latest = (PermissionDialog) dialog;
            }
        }
        return latest;
    }

    @Test
    public void permissionDenialsEndInDialogOrClose() {
        // refused for good: the dialog that leads to the app's settings
        shadowOf(app).grantPermissions(PHONE);
        open(new Intent());
        // Phone is already granted here, so the first request is the storage one.
        assertEquals(3001, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(3001, new String[] {STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(permissionDialog().isShowing());
        assertFalse(home.isFinishing());

        // asked before: the rationale dialog asks again; a second refusal closes the home
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        shadowOf(app).denyPermissions(PHONE);
        open(new Intent());
        PermissionDialog rationale = permissionDialog();
        assertTrue(rationale.isShowing());
        // With a rationale due, the dialog comes before any request is made. Its positive button
        // sends request 3000, and a second denial finishes the home.
        assertNull(shadowOf(home).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(3000, new String[] {PHONE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(home.isFinishing());
    }

    @Test
    public void badgesFollowServerDataAndClearWhenTabOpens() {
        openGranted(new Intent());
        SettingManager settings = SettingManager.getInstance(app);
        assertEquals(1, selectedTab());
        assertEquals(View.GONE, badge(R.id.home_tab1_badge).getVisibility());
        // Tab 1 is open, so its badge is hidden and its stored value is cleared to "0".
        assertEquals("0", settings.getFirstTabBadge());
        // One dot is 13 dp in pixels, truncated by the cast. At density 1.0 that is 13 px.
        int dot = (int) (13 * app.getResources().getDisplayMetrics().density);
        TextView second = badge(R.id.home_tab2_badge);
        assertEquals(View.VISIBLE, second.getVisibility());
        // An empty text at dot width shows the second badge as a plain dot in the banner badge
        // color. The values on tabs 3 and 4 come from the server's data.
        assertEquals("", second.getText().toString());
        assertEquals(dot, second.getLayoutParams().width);
        assertEquals("999", badge(R.id.home_tab3_badge).getText().toString());
        assertEquals("N", badge(R.id.home_tab4_badge).getText().toString());
        assertEquals(badgeColor(R.color.home_new_banner_badge), badgeColor(second));

        // Opening tab 4 hides and clears only its own badge. Tab 2's dot stays.
        home.findViewById(R.id.home_tab4_container).performClick();
        assertEquals(View.GONE, badge(R.id.home_tab4_badge).getVisibility());
        assertEquals("0", settings.getFourthTabBadge());
        assertEquals(View.VISIBLE, second.getVisibility());
    }

    @Test
    public void badgeRulesForNoneDigitsAndPlainStatus() {
        openGranted(new Intent());
        SettingManager settings = SettingManager.getInstance(app);
        // Stored badges are replaced, then a fresh status is applied and the screen is resumed so
        // the badges are rebuilt from settings.
        settings.setSecondTabBadge("0", false, true);
        settings.setThirdTabBadge("7", false, true);
        settings.setFourthTabBadge("42", false, true);
        SogouIMEHomeActivity.homeStatus = new HomeStatus();
        SogouIMEHomeActivity.applyHomeStatusOf(home, SogouIMEHomeActivity.homeStatus);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        float density = app.getResources().getDisplayMetrics().density;
        // "0" hides a badge. One digit takes the 13 dp width and two digits take 22 dp, in the
        // plain badge color.
        assertEquals(View.GONE, badge(R.id.home_tab2_badge).getVisibility());
        TextView third = badge(R.id.home_tab3_badge);
        assertEquals("7", third.getText().toString());
        assertEquals((int) (13 * density), third.getLayoutParams().width);
        TextView fourth = badge(R.id.home_tab4_badge);
        assertEquals("42", fourth.getText().toString());
        assertEquals((int) (22 * density), fourth.getLayoutParams().width);
        assertEquals(badgeColor(R.color.home_badge), badgeColor(fourth));
    }

    private int badgeColor(int colorId) {
        return app.getColor(colorId);
    }

    private int badgeColor(TextView badge) {
        // The badge background is a GradientDrawable, and its color is read as the default of its
        // color state list.
        return ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor();
    }

    private int popupsShown(String title) {
        int shown = 0;
        // Goes over every dialog shown so far, dismissed ones included, so the result counts how
        // often a popup with that title has appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void upgradePopupShowsOnceWithinItsInterval() {
        // The extra allows the upgrade popup. The first resume only loads the upgrade data, and
        // the popup does not show yet.
        openGranted(new Intent().putExtra("extra_can_show_upgrade_dialog", true));
        SogouRequestManager manager = SogouRequestManager.getInstance(app);
        waitFor(() -> manager.getUpgradeData() != null
                && !SogouIMEHomeActivity.isUpgradeRunningOf(home));
        assertEquals(0, popupsShown("New expressions"));

        long before = System.currentTimeMillis();
        // The next resume shows it once and records the time it was shown.
        controller.pause().resume();
        waitFor(() -> popupsShown("New expressions") == 1);
        long shownAt = SettingManager.getInstance(app).getLastPopupTime();
        assertTrue(shownAt >= before);
        ShadowDialog.getLatestDialog().dismiss();

        // A further resume within the interval shows nothing, and the recorded time stays the
        // same.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shownAt, SettingManager.getInstance(app).getLastPopupTime());
        assertEquals(1, popupsShown("New expressions"));
    }

    @Test
    public void updatePromptOnlyWhenServerHasNewerVersion() {
        String title = "Version 1.1 is available";
        openGranted(new Intent());
        assertEquals(1, popupsShown(title));
        controller.pause().stop().destroy();

        // With the installed version code raised to 2, the server's version is no longer newer.
        // The count stays at 1, since shown dialogs accumulate across both opens.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .setLongVersionCode(2);
        openGranted(new Intent());
        assertEquals(1, popupsShown(title));
    }

    @Test
    public void backClosesAndDestroyReleasesPages() {
        openGranted(new Intent());
        // Kept so the test can check that destroy detaches it from its container.
        View page = ((ViewGroup) pages().getChildAt(0)).getChildAt(0);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        // Finishing alone leaves isRunning set, and only destroy clears it.
        assertTrue(SogouIMEHomeActivity.isRunning);
        controller.pause().stop().destroy();
        assertFalse(SogouIMEHomeActivity.isRunning);
        assertNull(page.getParent());
        assertEquals(0, pages().getChildCount());
    }
}
