/*
 * Robolectric tests for the settings preference screen. Each test stores preferences or creates
 * files, and may start the keyboard service with chosen editor options. It then opens the screen
 * and drives its entries through helpers: taps on preferences, choices from lists, answers to
 * dialogs and permission results handed back by hand. Results are checked on stored values,
 * summaries, enabled states, the keyboard service's static flags, started intents, toasts and
 * files. tearDown resets the keyboard service's static fields and stops the content server, since
 * those would outlive a test. The later tests follow consent and permission chains under the
 * request codes 4000, 4001 and 4002, and wait for background work with waitFor.
 */
package com.sohu.inputmethod.sogou.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.HKBPageTurnSettingActivity;
import com.sohu.inputmethod.settings.ImeSwitchSettingActivity;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.settings.ui.RadioGroupPreference;
import com.sohu.inputmethod.settings.ui.VolumeBarPreference;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.home.SyncDictActivity;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.PermissionDialog;
import unnamed.ServiceHelper;

@RunWith(RobolectricTestRunner.class)
public class SogouIMESettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so a test can pause and resume the same screen; open() replaces it, along with
     * settings, with a new instance.
     */
    private ActivityController<SogouIMESettings> controller;
    private SogouIMESettings settings;

    @After
    public void tearDown() {
        // These fields are static on the keyboard service and the screen sets them, so they are
        // cleared here to keep one test's flags out of the next.
        SogouIME.instance = null;
        SogouIME.onlineMode = false;
        SogouIME.pendingRefresh = false;
        SogouIME.pendingRelayout = false;
        ContentServer.stop();
    }

    private void open() {
        // Each call builds a new screen that reads the preferences as they are now; tests call it
        // again to check what is kept when the screen reopens.
        controller = Robolectric.buildActivity(SogouIMESettings.class).setup();
        settings = controller.get();
    }

    /** Starts the keyboard service in an editor with these options. */
    private void startKeyboard(int imeOptions) {
        // The service is created and told that input started in an editor with these options; it
        // is never destroyed, and tearDown resets its static fields afterwards.
        EditorInfo editor = new EditorInfo();
        editor.imeOptions = imeOptions;
        Robolectric.buildService(SogouIME.class).create().get().onStartInput(editor, false);
    }

    @SuppressWarnings("unchecked")
    private <T extends Preference> T find(int keyId) {
        // Returns null when no entry has this key, which several tests assert; an entry of the
        // wrong type fails with a ClassCastException at the caller's assignment.
        return (T) settings.findPreference(app.getString(keyId));
    }

    private boolean checked(int keyId) {
        // Only valid for entries that are CheckBoxPreference.
        return ((CheckBoxPreference) find(keyId)).isChecked();
    }

    private String stored(int keyId) {
        // String.valueOf turns any stored type into text, so Boolean false reads "false" and the
        // int 8 reads "8", while a missing key reads "null".
        return String.valueOf(sp.getAll().get(app.getString(keyId)));
    }

    /** A tap on the entry, as its list row hands it on. */
    private void tap(Preference preference) {
        // performClick(PreferenceScreen) is not public API, so it is reached by reflection; it
        // runs the same path as a tap on the row, including the checkbox toggle and the entry's
        // click listener.
        ReflectionHelpers.callInstanceMethod(preference, "performClick",
                ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
    }

    private void click(int keyId) {
        tap(find(keyId));
    }

    /** Opens a list's dialog and taps the item, which closes the dialog. */
    private void choose(int keyId, int index) {
        // Works only for entries that open an AlertDialog with a list, since the latest dialog is
        // cast to that type.
        click(keyId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The index counts from zero, so index 1 on the input language list stores "3" and the
        // tablet summary.
        shadowOf(dialog).clickOnItem(index);
        // the list posts its dismissal to the dialog's window, which is not attached here
        dialog.dismiss();
        // Runs the posted work of the choice, such as the summary update, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int keyId) {
        // Passing null builds a new row view, so a test can read the widgets inside it, such as a
        // seek bar's progress or tint.
        return find(keyId).getView(null, settings.getListView());
    }

    @Test
    public void opensWithEveryPreferenceAndItsSummary() {
        open();
        // Entries that only need to be present, whatever their state.
        int[] cast = {R.string.pref_full_width_symbols, R.string.pref_digit_punctuation,
                R.string.pref_backup_dict_on_exit, R.string.pref_traditional_chinese,
                R.string.pref_cloud_highlight, R.string.pref_learn_words, R.string.pref_contact_names,
                R.string.pref_double_space_period, R.string.pref_expression_key,
                R.string.pref_shortcut_bar, R.string.pref_night_theme, R.string.pref_key_popup,
                R.string.pref_fuzzy_in_ing, R.string.pref_emoji_predictions,
                R.string.pref_english_suggestions, R.string.pref_correction_hint,
                R.string.pref_key_prediction, R.string.pref_key_sound, R.string.pref_vibration,
                R.string.pref_reset, R.string.pref_screen_hotkeys, R.string.pref_input_mode_link};
        for (int keyId : cast) {
            assertNotNull(app.getString(keyId), find(keyId));
        }
        assertEquals("Chinese, phone keyboard", find(R.string.pref_input_language).getSummary());
        assertEquals("Candidates of up to 4 characters", find(R.string.pref_candidate_length).getSummary());
        assertEquals("Pinyin, 9 keys", find(R.string.pref_default_keyboard).getSummary());
        assertEquals("First candidate on space", find(R.string.pref_candidate_choice).getSummary());
        assertEquals("Blue", find(R.string.pref_theme_color).getSummary());
        assertEquals("Classic icons", find(R.string.pref_theme_icon).getSummary());
        assertEquals("Black", find(R.string.pref_gesture_color).getSummary());
        assertEquals("No page-turn keys", find(R.string.pref_screen_page_turn).getSummary());
        assertEquals("Candidates sorted smartly", find(R.string.pref_sort_mode).getSummary());
        assertEquals("No words learned yet", find(R.string.pref_user_dict).getSummary());
        assertEquals("Standard", find(R.string.pref_screen_input_mode).getSummary());
        assertEquals("About input modes", find(R.string.pref_input_mode_link).getTitle());
        assertTrue(checked(R.string.pref_input_mode_default));
        // the market entry as the XML has it, the clear-dictionary entry only with advanced options
        assertEquals("Check for a newer version", find(R.string.pref_software_update).getSummary());
        // This entry is present only when the advanced options are stored as on, as in
        // opensWithWhatIsStored.
        assertNull(find(R.string.pref_clear_user_dict));
        assertTrue(find(R.string.pref_predict).isEnabled() && find(R.string.pref_voice).isEnabled());
        // of the entries added, only quick accessibility without their conditions
        assertNotNull(find(R.string.pref_quick_accessibility));
        // Each of these needs a stored condition or a started keyboard;
        // addedEntriesWhenTheirConditionsHold sets them up.
        for (int keyId : new int[] {R.string.pref_dict_auto_sync, R.string.pref_hide_shortcuts,
                R.string.pref_hide_extra, R.string.pref_online_mode, R.string.pref_key_mapping}) {
            assertNull(find(keyId));
        }
    }

    @Test
    public void opensWithWhatIsStored() {
        // The channel meta-data together with market_entry_hidden is the state in which the update
        // entry is absent.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("channel", "store_mf_androidmarket");
        // Sort mode "0" gives the frequency summary and checks sort_mode_0, page-turn keys 1 gives
        // "Page-turn keys set", and the count 12 with the prefix "Mine" gives "Mine has learned 12
        // words".
        sp.edit().putBoolean("market_entry_hidden", true).putBoolean("advanced_options", true)
                .putString(app.getString(R.string.pref_sort_mode), "0")
                .putInt(app.getString(R.string.pref_page_turn_keys), 1)
                .putInt("user_dict_count", 12).putString("user_dict_prefix", "Mine")
                .putString(app.getString(R.string.pref_default_keyboard), "4").commit();
        // The editor forbids personalized learning, which is what disables the prediction and
        // voice entries below.
        startKeyboard(EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
        open();
        assertNull(find(R.string.pref_software_update));
        assertNotNull(find(R.string.pref_clear_user_dict));
        assertEquals("Candidates sorted by frequency", find(R.string.pref_sort_mode).getSummary());
        assertTrue(((CheckBoxPreference) settings.findPreference("sort_mode_0")).isChecked());
        assertEquals("Page-turn keys set", find(R.string.pref_screen_page_turn).getSummary());
        assertEquals("Mine has learned 12 words", find(R.string.pref_user_dict).getSummary());
        // "4" stays only while the default keyboard is not fixed
        assertEquals("1", stored(R.string.pref_default_keyboard));
        // the restricted editor: no prediction, no voice
        assertFalse(find(R.string.pref_predict).isEnabled());
        // With the keyboard started and the advanced options on, the online mode and key mapping
        // entries appear, and they start off and ticked.
        assertFalse(find(R.string.pref_voice).isEnabled());
        assertEquals("Online mode: off", find(R.string.pref_online_mode).getTitle());
        assertTrue(checked(R.string.pref_key_mapping));
        // Engine parameter 29 is 0 here and becomes 1 after key mapping is tapped in
        // addedEntriesWhenTheirConditionsHold.
        assertEquals(0, IMEInterface.getInstance(app).getParameter(29));
    }

    @Test
    public void checkBoxesStoreAndTakeEffect() {
        startKeyboard(0);
        open();
        // Turning the status icon off stores false and disables its mode radio.
        click(R.string.pref_status_icon);
        assertEquals("false", stored(R.string.pref_status_icon));
        assertFalse(settings.findPreference("status_icon_mode_1").isEnabled());
        // Turning it back on stores mode "1"; picking mode 2 then clears mode 1's tick, so the
        // modes behave as radios.
        click(R.string.pref_status_icon);
        assertEquals("1", stored(R.string.pref_status_icon_mode));
        tap(settings.findPreference("status_icon_mode_2"));
        assertEquals("2", stored(R.string.pref_status_icon_mode));
        assertFalse(((CheckBoxPreference) settings.findPreference("status_icon_mode_1")).isChecked());
        // Each of these starts ticked, so one tap stores false.
        for (int keyId : new int[] {R.string.pref_user_dict, R.string.pref_auto_correct,
                R.string.pref_second_candidate}) {
            click(keyId);
            assertEquals("false", stored(keyId));
        }
        // Ticking the user dictionary again also asks the keyboard service for a refresh.
        click(R.string.pref_user_dict);
        assertEquals("true", stored(R.string.pref_user_dict));
        assertTrue(SogouIME.pendingRefresh);

        // The mobile-data entry is enabled only while cloud input is on.
        click(R.string.pref_cloud_input);
        assertFalse(find(R.string.pref_cloud_mobile_data).isEnabled());
        click(R.string.pref_cloud_input);
        assertTrue(find(R.string.pref_cloud_mobile_data).isEnabled());

        // Turning fuzzy input off also stores false for each of its four pairs.
        click(R.string.pref_fuzzy);
        for (int keyId : new int[] {R.string.pref_fuzzy, R.string.pref_fuzzy_z_zh,
                R.string.pref_fuzzy_c_ch, R.string.pref_fuzzy_an_ang, R.string.pref_fuzzy_en_eng}) {
            assertEquals("false", stored(keyId));
        }
        // Turning smart symbols on also turns on both of its sub-options.
        click(R.string.pref_smart_symbols);
        for (int keyId : new int[] {R.string.pref_smart_symbols, R.string.pref_smart_symbol_pair,
                R.string.pref_smart_symbol_space}) {
            assertEquals("true", stored(keyId));
        }
        // Quick switch moves the shift and symbol modes together, to "1" on the first tap and back
        // to "2" on the second.
        click(R.string.pref_quick_switch);
        assertEquals("1", stored(R.string.pref_shift_mode));
        assertEquals("1", stored(R.string.pref_symbol_mode));
        click(R.string.pref_quick_switch);
        assertEquals("2", stored(R.string.pref_shift_mode));
        assertEquals("2", stored(R.string.pref_symbol_mode));

        // Cleared first, so the next assertion proves that the prediction tap set the flag again.
        SogouIME.pendingRefresh = false;
        click(R.string.pref_predict);
        assertEquals("true", stored(R.string.pref_predict));
        assertTrue(SogouIME.pendingRefresh);
        click(R.string.pref_voice);
        assertEquals("true", stored(R.string.pref_voice));
        assertTrue(SogouIME.pendingRelayout);
        // These two taps write through to the service helper and the setting manager rather than
        // only to the preferences.
        click(R.string.pref_network);
        assertTrue(ServiceHelper.getInstance(app).hasNetPermission());
        click(R.string.pref_auto_start);
        assertTrue(SettingManager.getInstance(app).isAutoStartEnabled());
    }

    @Test
    public void listsBarsAndStrokeColour() {
        startKeyboard(0);
        open();
        // A new input language also marks the keyboard for relayout.
        choose(R.string.pref_input_language, 1);
        assertEquals("3", stored(R.string.pref_input_language));
        assertEquals("Chinese, tablet keyboard", find(R.string.pref_input_language).getSummary());
        assertTrue(SogouIME.pendingRelayout);
        choose(R.string.pref_candidate_length, 2);
        assertEquals("Candidates of up to 8 characters", find(R.string.pref_candidate_length).getSummary());
        choose(R.string.pref_candidate_choice, 2);
        assertEquals("Choose with the number keys", find(R.string.pref_candidate_choice).getSummary());
        choose(R.string.pref_theme_color, 1);
        assertEquals("Green", find(R.string.pref_theme_color).getSummary());
        choose(R.string.pref_theme_icon, 1);
        assertEquals("Flat icons", find(R.string.pref_theme_icon).getSummary());
        // Index 3 stores "4"; the screen keeps that value when it reopens, as the end of this test
        // checks.
        choose(R.string.pref_default_keyboard, 3);
        assertEquals("The last one used", find(R.string.pref_default_keyboard).getSummary());

        VolumeBarPreference height = find(R.string.pref_keyboard_height);
        SeekBar bar = row(R.string.pref_keyboard_height).findViewById(R.id.volume_bar);
        // The height bar starts at 5; a change made by the user stores the new value and clears
        // the keyboard_height_default flag.
        assertEquals(5, bar.getProgress());
        height.onProgressChanged(bar, 8, true);
        assertEquals("8", stored(R.string.pref_keyboard_height));
        assertEquals(Boolean.FALSE, sp.getAll().get("keyboard_height_default"));

        // The colour is stored as the text "0xFFD32F2F", and the release bar's tint takes the same
        // value while the release time stays "500".
        choose(R.string.pref_gesture_color, 1);
        assertEquals("0xFFD32F2F", stored(R.string.pref_gesture_color));
        assertEquals("Red", find(R.string.pref_gesture_color).getSummary());
        SeekBar strokeBar = row(R.string.pref_gesture_release).findViewById(R.id.volume_bar);
        assertEquals(0xFFD32F2F, strokeBar.getProgressTintList().getDefaultColor());
        assertEquals("500", stored(R.string.pref_gesture_release));

        // the last-used default keyboard is kept when the screen opens again
        open();
        assertEquals("4", stored(R.string.pref_default_keyboard));
    }

    @Test
    public void inputModeRadiosSetTheModeAndTheKeyOptions() {
        open();
        // Input mode 4 stores "4", moves the radio tick, sets special_mode, and disables fuzzy
        // input, prediction and smart symbols, which depend on the standard mode.
        click(R.string.pref_input_mode_4);
        assertEquals("4", SettingManager.getInstance(app).getInputMode());
        assertEquals("Large keys", find(R.string.pref_screen_input_mode).getSummary());
        assertTrue(checked(R.string.pref_input_mode_4));
        assertFalse(checked(R.string.pref_input_mode_default));
        for (int keyId : new int[] {R.string.pref_fuzzy, R.string.pref_predict, R.string.pref_smart_symbols}) {
            assertFalse(find(keyId).isEnabled());
        }
        assertEquals(Boolean.TRUE, sp.getAll().get("special_mode"));

        // Going back to the default mode re-enables those entries and clears special_mode.
        click(R.string.pref_input_mode_default);
        assertEquals("0", SettingManager.getInstance(app).getInputMode());
        assertEquals("Standard", find(R.string.pref_screen_input_mode).getSummary());
        assertFalse(checked(R.string.pref_input_mode_4));
        assertTrue(find(R.string.pref_fuzzy).isEnabled());
        assertEquals(Boolean.FALSE, sp.getAll().get("special_mode"));
        assertEquals("0", ((RadioGroupPreference) find(R.string.pref_input_mode_default)).getSelectedValue());
    }

    @Test
    public void addedEntriesWhenTheirConditionsHold() {
        // Each stored value is the condition for one added entry; the keyboard must also be
        // started for the online mode and key mapping entries.
        sp.edit().putBoolean(app.getString(R.string.pref_dict_auto_sync), true)
                .putBoolean("shortcuts_hideable", true).putInt("extra_container_count", 1)
                .putBoolean("advanced_options", true).commit();
        startKeyboard(0);
        open();
        // Turning auto sync off disables the interval list and resets its value to "0".
        click(R.string.pref_dict_auto_sync);
        assertFalse(find(R.string.pref_dict_sync_interval).isEnabled());
        assertEquals("0", ((android.preference.ListPreference) find(R.string.pref_dict_sync_interval)).getValue());

        // Quick accessibility is stored and the system accessibility settings are opened.
        click(R.string.pref_quick_accessibility);
        assertTrue(SettingManager.getInstance(app).isQuickAccessibilityEnabled());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());

        click(R.string.pref_hide_shortcuts);
        assertTrue(SettingManager.getInstance(app).isShortcutsHidden());
        assertTrue(SogouIME.pendingRelayout);

        // Hiding the extra container also stores its state as 2.
        click(R.string.pref_hide_extra);
        assertTrue(SettingManager.getInstance(app).isExtraContainerHidden());
        assertEquals(2, sp.getInt("extra_container_state", 0));

        // Online mode sets the service's static flag, and the entry's title follows the new state.
        click(R.string.pref_online_mode);
        assertTrue(SogouIME.onlineMode);
        assertEquals("Online mode: on", find(R.string.pref_online_mode).getTitle());

        // Key mapping sets engine parameter 29 to 1 and turns on the engine's shutdown of user
        // data.
        click(R.string.pref_key_mapping);
        assertEquals(1, IMEInterface.getInstance(app).getParameter(29));
        assertTrue(IMEInterface.getInstance(app).getShutDownUsrData());
    }

    @Test
    public void helpAndQuestionsOpenTheirPagesAndTheCopyrightShows() throws Exception {
        open();
        // Each row holds the entry key, the asset path and the file name that the screen copies
        // into the files directory.
        String[][] pages = {{"help", "help/SogouHelp.htm", "sogouhelp.htm"},
                {"questions", "help/QuestionAnswer.html", "QuestionAnswer.html"}};
        for (String[] page : pages) {
            tap(settings.findPreference(page[0]));
            File copy = new File(app.getFilesDir(), page[2]);
            // The copy must match the asset byte for byte before the viewer is opened on it.
            assertEquals(new String(app.getAssets().open(page[1]).readAllBytes()),
                    new String(Files.readAllBytes(copy.toPath())));
            Intent view = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The viewer gets a file URI inside the app's own data directory.
            assertEquals("file:///data/data/" + app.getPackageName() + "/files/" + page[2],
                    view.getDataString());
        }
        View copyright = settings.findPreference("handwriting_copyright").getView(null, settings.getListView());
        assertTrue(((TextView) copyright).getText().toString().startsWith("Handwriting recognition"));
    }

    // The actions of the nested entries, the prompts and the permission chains

    /** The time goes on on the main thread until done, the answers of other threads included. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds; each advances the main looper's clock by 100 ms and sleeps 10 ms of
        // real time so that worker threads can post their results. The condition is checked before
        // each round, and once more at the end so a timeout fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void answer(int button) {
        // Clicks a button of the latest AlertDialog, then drains the looper so the handlers it
        // posted run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null-safe: with no dialog at all it returns false, and the title must match exactly.
        return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString());
    }

    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private int requested() {
        // Throws a NullPointerException if the screen has not requested any permission.
        return shadowOf(settings).getLastRequestedPermission().requestCode;
    }

    /** The user's answer to the permission's request, handed back as the system does. */
    private void answer(String permission, int requestCode, int result) {
        // Activity refuses a new permission request while this field is set, and the system's
        // result path would clear it; the test clears it by hand before delivering the result.
        ReflectionHelpers.setField(settings, "mHasCurrentPermissionsRequest", false);
        settings.onRequestPermissionsResult(requestCode, new String[] {permission}, new int[] {result});
    }

    private void grant(String permission, int requestCode) {
        // The permission is granted in the shadow first, so that a later permission check agrees
        // with the granted result.
        shadowOf(app).grantPermissions(permission);
        answer(permission, requestCode, PackageManager.PERMISSION_GRANTED);
    }

    private Intent started() {
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void resetPutsEveryOptionBackOnceConfirmed() throws Exception {
        open();
        // Snapshot of the values the screen writes when it opens, which the reset must bring back;
        // the engine log entry is left out of the comparison.
        Map<String, Object> defaults = new HashMap<>(sp.getAll());
        String engineLog = app.getString(R.string.pref_engine_log);
        defaults.remove(engineLog);
        SharedPreferences.Editor edit = sp.edit();
        // Every stored boolean is flipped so the reset has something to undo.
        for (Map.Entry<String, Object> option : defaults.entrySet()) {
            if (option.getValue() instanceof Boolean) {
                edit.putBoolean(option.getKey(), !(Boolean) option.getValue());
            }
        }
        // List values, bars and the dictionary version are moved off their defaults as well.
        String[][] lists = {{"pref_input_language", "3"}, {"pref_default_keyboard", "2"},
                {"pref_candidate_length", "8"}, {"pref_candidate_choice", "1"}, {"pref_theme_color", "2"},
                {"pref_theme_icon", "2"}, {"pref_gesture_color", "0xFFD32F2F"}, {"pref_input_mode", "4"},
                {"pref_sort_mode", "0"}, {"pref_theme_path", "skins/night"}};
        for (String[] list : lists) {
            edit.putString(list[0], list[1]);
        }
        for (String bar : new String[] {"pref_keyboard_height", "pref_key_text_size", "pref_key_sound",
                "pref_vibration", "pref_page_turn_keys"}) {
            edit.putInt(bar, 1);
        }
        edit.putInt("dict_version", 16).commit();
        // Files that the reset must delete; the subdirectory is created first so createNewFile can
        // succeed.
        String[] deleted = {"symuser.xml", "symcommon.xml", "learned.dict", "theme_cache/night.png"};
        for (String name : deleted) {
            File file = new File(app.getFilesDir(), name);
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        // The screen is reopened so it reads the changed values.
        open();
        click(R.string.pref_reset);
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, ?> before = new HashMap<>(sp.getAll());
        // The negative answer must leave every preference as it was.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(before, sp.getAll());

        // the screen comes back before the prompt is answered: it is asked once
        int shown = ShadowDialog.getShownDialogs().size();
        // The screen is paused and resumed while the prompt is still open; the dialog count shows
        // it was shown only once.
        click(R.string.pref_reset);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        answer(AlertDialog.BUTTON_POSITIVE);
        // After the answer, another resume must not show the prompt again.
        controller.pause().resume();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // Each value from the snapshot is back, and the values that were outside the snapshot are
        // checked one by one below.
        for (Map.Entry<String, Object> option : defaults.entrySet()) {
            assertEquals(option.getKey(), option.getValue(), sp.getAll().get(option.getKey()));
        }
        assertTrue(checked(R.string.pref_fuzzy));
        assertEquals("Chinese, phone keyboard", find(R.string.pref_input_language).getSummary());
        assertEquals("Candidates sorted smartly", find(R.string.pref_sort_mode).getSummary());
        assertEquals("0", SettingManager.getInstance(app).getInputMode());
        assertTrue(checked(R.string.pref_input_mode_default));
        assertEquals("3", stored(R.string.pref_sort_mode));
        assertEquals("0", stored(R.string.pref_page_turn_keys));
        assertEquals("", stored(R.string.pref_theme_path));
        assertEquals(app.getColor(R.color.keyboard_main_color), sp.getInt(app.getString(R.string.pref_main_color), 0));
        assertEquals(0xFF000000, sp.getInt("handwriting_color", 0));
        assertEquals(5.0f, sp.getFloat("handwriting_width", 0), 0);
        assertEquals(23, sp.getInt("dict_sequence", 0));
        // Every file listed above is deleted by the reset.
        for (String name : deleted) {
            assertFalse(name, new File(app.getFilesDir(), name).exists());
        }
        assertTrue(toasted("Settings reset to their defaults"));
    }

    @Test
    public void clearHistoryForgetsTheLearnedWordsOnceConfirmed() throws Exception {
        File learned = new File(app.getFilesDir(), "learned.dict");
        assertTrue(learned.createNewFile());
        // Counter slot 15 goes up by one when the entry is tapped, before the dialog is answered.
        int cleared = StatisticsData.counters[15];
        open();
        click(R.string.pref_clear_history);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cleared + 1, StatisticsData.counters[15]);
        assertTrue(shows("Clear input history"));
        // Only the positive answer deletes the learned words and shows the toast.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(learned.exists());
        assertTrue(toasted("Input history cleared"));
    }

    @Test
    public void autoStartPromptShowsOnceWhenPendingAndOff() {
        // A pending prompt shows on open only while auto start is off; confirming it turns auto
        // start on and ticks the entry.
        sp.edit().putBoolean("settings_pending_prompt", true).commit();
        open();
        assertTrue(shows("Start with the phone"));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(SettingManager.getInstance(app).isAutoStartEnabled());
        assertTrue(checked(R.string.pref_auto_start));
        // Cleared so that the latest-dialog check below is null unless a new dialog was shown.
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // pending again, but auto start is on
        sp.edit().putBoolean("settings_pending_prompt", true).commit();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The phone's contacts, as the contacts provider answers. */
    public static class Contacts extends ContentProvider {
        /**
         * Returns true so the provider counts as ready once it is registered.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The same two names are returned for any query, in a cursor with the caller's
            // projection; since each row has one value, the projection must have exactly one
            // column or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Ann Lee"});
            cursor.addRow(new Object[] {"Bo Chen"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importContactsAsksConsentThenPermissionAndShowsTheResult() throws Exception {
        // Registered under the contacts authority, so the screen's contact query reaches this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        open();
        click(R.string.pref_import_contacts);
        // A consent dialog comes before any system request; no permission is requested until the
        // user answers it.
        assertTrue(shows("Before the app asks"));
        assertNull(shadowOf(settings).getLastRequestedPermission());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ServiceHelper.getInstance(app).isContactsGranted());
        // After consent, the contacts permission is requested under code 4000.
        assertEquals(4000, requested());
        grant(Manifest.permission.READ_CONTACTS, 4000);
        // The import runs off the main thread, so the test waits for its toast; the names are
        // written one per line.
        waitFor(() -> toasted("2 contact names added to your dictionary"));
        assertEquals(Arrays.asList("Ann Lee", "Bo Chen"),
                Files.readAllLines(new File(app.getFilesDir(), "userdict/contacts.txt").toPath()));

        // consent and permission given: straight to the import, which finds no new name
        ShadowAlertDialog.reset();
        // With consent and permission already given, no dialog appears, and both names are already
        // there, so none is added.
        click(R.string.pref_import_contacts);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> toasted("0 contact names added to your dictionary"));

        // refused for good: the dialog that leads to the app's settings
        answer(Manifest.permission.READ_CONTACTS, 4000, PackageManager.PERMISSION_DENIED);
        // A denied result opens the permission dialog, which leads to the app's settings.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void softwareUpdateAsksPhoneThenStorageThenConsentAndShowsTheAnswer() throws Exception {
        ContentServer.start();
        open();
        click(R.string.pref_software_update);
        // The phone state permission is requested first, under 4002, and the storage permission
        // only after it is granted, under 4001.
        assertEquals(4002, requested());
        grant(Manifest.permission.READ_PHONE_STATE, 4002);
        assertEquals(4001, requested());
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4001);
        // The update check runs in the background against the content server, so the test waits
        // for its dialog.
        waitFor(() -> shows("Version 1.1 is available"));

        // both granted: the network consent first
        ShadowAlertDialog.reset();
        // With both permissions held, the network consent dialog comes first and the check starts
        // once it is confirmed.
        click(R.string.pref_software_update);
        assertTrue(shows("Network access"));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shows("Version 1.1 is available"));

        // this build is the newest
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .setLongVersionCode(2);
        // With version code 2 the installed build is the newest, so a toast replaces the dialog.
        click(R.string.pref_software_update);
        waitFor(() -> toasted("You have the latest version"));

        // storage already granted when the phone's state is: the check still runs
        ShadowToast.reset();
        // Only the phone state permission is missing now, so only 4002 is requested before the
        // check runs.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        click(R.string.pref_software_update);
        assertEquals(4002, requested());
        grant(Manifest.permission.READ_PHONE_STATE, 4002);
        waitFor(() -> toasted("You have the latest version"));
    }

    @Test
    public void syncAndLocalWordsOpenThroughTheNetworkConsent() throws Exception {
        ContentServer.start();
        open();
        // Nothing starts until the network consent is given; then the sync screen opens, it is
        // declared in the manifest, and the settings screen finishes.
        click(R.string.pref_sync_dict);
        assertNull(started());
        assertTrue(shows("Network access"));
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent sync = started();
        assertEquals(SyncDictActivity.class.getName(), sync.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveActivity(sync, 0));
        assertTrue(settings.isFinishing());

        open();
        // Counter slot 510 goes up by one when the local words entry is tapped, and the settings
        // screen finishes.
        int opened = StatisticsData.counters[510];
        click(R.string.pref_location_dict);
        assertEquals(opened + 1, StatisticsData.counters[510]);
        assertTrue(settings.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The started intent opens home on its first tab with the third inner tab selected; the
        // permissions are granted first, so the home screen is built with them already held.
        Activity home = Robolectric.buildActivity(SogouIMEHomeActivity.class, started()).setup().get();
        assertTrue(home.findViewById(R.id.home_tab1_label).isSelected());
        assertTrue(((ViewGroup) home.findViewById(R.id.home_inner_tabs)).getChildAt(2).isSelected());
    }

    @Test
    public void otherEntriesOpenTheirScreensShareAndClearTheUserDictionary() throws Exception {
        // The advanced options are on so that the clear-user-dictionary entry exists.
        sp.edit().putBoolean("advanced_options", true).commit();
        File words = new File(app.getFilesDir(), "userdict/words.txt");
        words.getParentFile().mkdirs();
        assertTrue(words.createNewFile());
        open();
        click(R.string.pref_ime_switch);
        Intent ime = started();
        assertEquals(ImeSwitchSettingActivity.class.getName(), ime.getComponent().getClassName());
        // The intent carries exactly these two flags, so the switch screen opens in a new task
        // that replaces any old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, ime.getFlags());
        assertNotNull(app.getPackageManager().resolveActivity(ime, 0));
        click(R.string.pref_hkb_page_turn);
        Intent hkb = started();
        assertEquals(HKBPageTurnSettingActivity.class.getName(), hkb.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveActivity(hkb, 0));

        // share: only where an app takes it
        int shares = StatisticsData.counters[12];
        // With no app to take the share, nothing starts, yet the counter still goes up; it rises
        // by one for each of the two taps.
        click(R.string.pref_share);
        assertNull(started());
        // A fake mail app registered for plain-text sends; with it the share intent is started.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail";
        mail.activityInfo.name = "mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        click(R.string.pref_share);
        assertEquals("I type with this keyboard. Try it too!", started().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(shares + 2, StatisticsData.counters[12]);

        click(R.string.pref_about);
        Intent about = started();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        // The about page opens from a URL held in a string resource.
        assertEquals(app.getString(R.string.about_url), about.getDataString());

        click(R.string.pref_clear_user_dict);
        // Clearing the user dictionary deletes its words file and confirms with a toast.
        assertFalse(words.exists());
        assertTrue(toasted("The user dictionary has been cleared"));
    }
}
