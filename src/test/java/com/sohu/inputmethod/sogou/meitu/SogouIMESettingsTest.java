package com.sohu.inputmethod.sogou.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.ui.RadioGroupPreference;
import com.sohu.inputmethod.settings.ui.VolumeBarPreference;
import com.sohu.inputmethod.sogou.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.ServiceHelper;

@RunWith(RobolectricTestRunner.class)
public class SogouIMESettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    private SogouIMESettings settings;

    @After
    public void tearDown() {
        SogouIME.instance = null;
        SogouIME.onlineMode = false;
        SogouIME.pendingRefresh = false;
        SogouIME.pendingRelayout = false;
    }

    private void open() {
        settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
    }

    /** Starts the keyboard service in an editor with these options. */
    private void startKeyboard(int imeOptions) {
        EditorInfo editor = new EditorInfo();
        editor.imeOptions = imeOptions;
        Robolectric.buildService(SogouIME.class).create().get().onStartInput(editor, false);
    }

    @SuppressWarnings("unchecked")
    private <T extends Preference> T find(int keyId) {
        return (T) settings.findPreference(app.getString(keyId));
    }

    private boolean checked(int keyId) {
        return ((CheckBoxPreference) find(keyId)).isChecked();
    }

    private String stored(int keyId) {
        return String.valueOf(sp.getAll().get(app.getString(keyId)));
    }

    /** A tap on the entry, as its list row hands it on. */
    private void tap(Preference preference) {
        ReflectionHelpers.callInstanceMethod(preference, "performClick",
                ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
    }

    private void click(int keyId) {
        tap(find(keyId));
    }

    /** Opens a list's dialog and taps the item, which closes the dialog. */
    private void choose(int keyId, int index) {
        click(keyId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(index);
        // the list posts its dismissal to the dialog's window, which is not attached here
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int keyId) {
        return find(keyId).getView(null, settings.getListView());
    }

    @Test
    public void opensWithEveryPreferenceAndItsSummary() {
        open();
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
        assertNull(find(R.string.pref_clear_user_dict));
        assertTrue(find(R.string.pref_predict).isEnabled() && find(R.string.pref_voice).isEnabled());
        // of the entries added, only quick accessibility without their conditions
        assertNotNull(find(R.string.pref_quick_accessibility));
        for (int keyId : new int[] {R.string.pref_dict_auto_sync, R.string.pref_hide_shortcuts,
                R.string.pref_hide_extra, R.string.pref_online_mode, R.string.pref_key_mapping}) {
            assertNull(find(keyId));
        }
    }

    @Test
    public void opensWithWhatIsStored() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("channel", "store_mf_androidmarket");
        sp.edit().putBoolean("market_entry_hidden", true).putBoolean("advanced_options", true)
                .putString(app.getString(R.string.pref_sort_mode), "0")
                .putInt(app.getString(R.string.pref_page_turn_keys), 1)
                .putInt("user_dict_count", 12).putString("user_dict_prefix", "Mine")
                .putString(app.getString(R.string.pref_default_keyboard), "4").commit();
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
        assertFalse(find(R.string.pref_voice).isEnabled());
        assertEquals("Online mode: off", find(R.string.pref_online_mode).getTitle());
        assertTrue(checked(R.string.pref_key_mapping));
        assertEquals(0, IMEInterface.getInstance(app).getParameter(29));
    }

    @Test
    public void checkBoxesStoreAndTakeEffect() {
        startKeyboard(0);
        open();
        click(R.string.pref_status_icon);
        assertEquals("false", stored(R.string.pref_status_icon));
        assertFalse(settings.findPreference("status_icon_mode_1").isEnabled());
        click(R.string.pref_status_icon);
        assertEquals("1", stored(R.string.pref_status_icon_mode));
        tap(settings.findPreference("status_icon_mode_2"));
        assertEquals("2", stored(R.string.pref_status_icon_mode));
        assertFalse(((CheckBoxPreference) settings.findPreference("status_icon_mode_1")).isChecked());
        for (int keyId : new int[] {R.string.pref_user_dict, R.string.pref_auto_correct,
                R.string.pref_second_candidate}) {
            click(keyId);
            assertEquals("false", stored(keyId));
        }
        click(R.string.pref_user_dict);
        assertEquals("true", stored(R.string.pref_user_dict));
        assertTrue(SogouIME.pendingRefresh);

        click(R.string.pref_cloud_input);
        assertFalse(find(R.string.pref_cloud_mobile_data).isEnabled());
        click(R.string.pref_cloud_input);
        assertTrue(find(R.string.pref_cloud_mobile_data).isEnabled());

        click(R.string.pref_fuzzy);
        for (int keyId : new int[] {R.string.pref_fuzzy, R.string.pref_fuzzy_z_zh,
                R.string.pref_fuzzy_c_ch, R.string.pref_fuzzy_an_ang, R.string.pref_fuzzy_en_eng}) {
            assertEquals("false", stored(keyId));
        }
        click(R.string.pref_smart_symbols);
        for (int keyId : new int[] {R.string.pref_smart_symbols, R.string.pref_smart_symbol_pair,
                R.string.pref_smart_symbol_space}) {
            assertEquals("true", stored(keyId));
        }
        click(R.string.pref_quick_switch);
        assertEquals("1", stored(R.string.pref_shift_mode));
        assertEquals("1", stored(R.string.pref_symbol_mode));
        click(R.string.pref_quick_switch);
        assertEquals("2", stored(R.string.pref_shift_mode));
        assertEquals("2", stored(R.string.pref_symbol_mode));

        SogouIME.pendingRefresh = false;
        click(R.string.pref_predict);
        assertEquals("true", stored(R.string.pref_predict));
        assertTrue(SogouIME.pendingRefresh);
        click(R.string.pref_voice);
        assertEquals("true", stored(R.string.pref_voice));
        assertTrue(SogouIME.pendingRelayout);
        click(R.string.pref_network);
        assertTrue(ServiceHelper.getInstance(app).hasNetPermission());
        click(R.string.pref_auto_start);
        assertTrue(SettingManager.getInstance(app).isAutoStartEnabled());
    }

    @Test
    public void listsBarsAndStrokeColour() {
        startKeyboard(0);
        open();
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
        choose(R.string.pref_default_keyboard, 3);
        assertEquals("The last one used", find(R.string.pref_default_keyboard).getSummary());

        VolumeBarPreference height = find(R.string.pref_keyboard_height);
        SeekBar bar = row(R.string.pref_keyboard_height).findViewById(R.id.volume_bar);
        assertEquals(5, bar.getProgress());
        height.onProgressChanged(bar, 8, true);
        assertEquals("8", stored(R.string.pref_keyboard_height));
        assertEquals(Boolean.FALSE, sp.getAll().get("keyboard_height_default"));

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
        click(R.string.pref_input_mode_4);
        assertEquals("4", SettingManager.getInstance(app).getInputMode());
        assertEquals("Large keys", find(R.string.pref_screen_input_mode).getSummary());
        assertTrue(checked(R.string.pref_input_mode_4));
        assertFalse(checked(R.string.pref_input_mode_default));
        for (int keyId : new int[] {R.string.pref_fuzzy, R.string.pref_predict, R.string.pref_smart_symbols}) {
            assertFalse(find(keyId).isEnabled());
        }
        assertEquals(Boolean.TRUE, sp.getAll().get("special_mode"));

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
        sp.edit().putBoolean(app.getString(R.string.pref_dict_auto_sync), true)
                .putBoolean("shortcuts_hideable", true).putInt("extra_container_count", 1)
                .putBoolean("advanced_options", true).commit();
        startKeyboard(0);
        open();
        click(R.string.pref_dict_auto_sync);
        assertFalse(find(R.string.pref_dict_sync_interval).isEnabled());
        assertEquals("0", ((android.preference.ListPreference) find(R.string.pref_dict_sync_interval)).getValue());

        click(R.string.pref_quick_accessibility);
        assertTrue(SettingManager.getInstance(app).isQuickAccessibilityEnabled());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());

        click(R.string.pref_hide_shortcuts);
        assertTrue(SettingManager.getInstance(app).isShortcutsHidden());
        assertTrue(SogouIME.pendingRelayout);

        click(R.string.pref_hide_extra);
        assertTrue(SettingManager.getInstance(app).isExtraContainerHidden());
        assertEquals(2, sp.getInt("extra_container_state", 0));

        click(R.string.pref_online_mode);
        assertTrue(SogouIME.onlineMode);
        assertEquals("Online mode: on", find(R.string.pref_online_mode).getTitle());

        click(R.string.pref_key_mapping);
        assertEquals(1, IMEInterface.getInstance(app).getParameter(29));
        assertTrue(IMEInterface.getInstance(app).getShutDownUsrData());
    }

    @Test
    public void helpAndQuestionsOpenTheirPagesAndTheCopyrightShows() throws Exception {
        open();
        String[][] pages = {{"help", "help/SogouHelp.htm", "sogouhelp.htm"},
                {"questions", "help/QuestionAnswer.html", "QuestionAnswer.html"}};
        for (String[] page : pages) {
            tap(settings.findPreference(page[0]));
            File copy = new File(app.getFilesDir(), page[2]);
            assertEquals(new String(app.getAssets().open(page[1]).readAllBytes()),
                    new String(Files.readAllBytes(copy.toPath())));
            Intent view = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("file:///data/data/" + app.getPackageName() + "/files/" + page[2],
                    view.getDataString());
        }
        View copyright = settings.findPreference("handwriting_copyright").getView(null, settings.getListView());
        assertTrue(((TextView) copyright).getText().toString().startsWith("Handwriting recognition"));
    }
}
