/*
 * Builds and runs the input method's settings screen as a PreferenceActivity. onCreate inflates
 * the preference tree from an XML resource, looks up each preference by its key string, attaches
 * listener objects that receive this instance, and appends preferences built at runtime to one
 * advanced screen. Clicks on screens reach handlePreferenceClick, which starts the update check,
 * sharing, contacts import, reset, history clearing, dictionary sync and other screens; three of
 * those handlers run through CTANetPermissionAspect, using join points prepared in the static
 * initializer. A click or the startup prompt sets pendingAction, SettingsHandler receives it as a
 * message, and onResume re-posts whatever is still pending. Runtime permission requests chain
 * through requestPermission and onRequestPermissionsResult, and resetToDefaults rewrites
 * preferences, SettingManager state, files and the running IME instance in one pass.
 */
package com.sohu.inputmethod.sogou.meitu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sohu.inputmethod.aspect.CTANetPermission;
import com.sohu.inputmethod.aspect.CTANetPermissionAspect;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.GestureColorPreference;
import com.sohu.inputmethod.settings.HKBPageTurnSettingActivity;
import com.sohu.inputmethod.settings.ImeSwitchSettingActivity;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.SogouPreferenceActivity;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.settings.ui.GestureReleasePreference;
import com.sohu.inputmethod.settings.ui.RadioGroupPreference;
import com.sohu.inputmethod.settings.ui.UrlPreference;
import com.sohu.inputmethod.settings.ui.VolumeBarPreference;
import com.sohu.inputmethod.sogou.Environment;
import com.sohu.inputmethod.sogou.home.SyncDictActivity;
import com.sohu.util.FileOperator;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import unnamed.DeviceCheck;
import unnamed.ThemeCache;
import unnamed.LearningDict;
import unnamed.ContactsImporter;
import unnamed.DictSequenceHelper;
import unnamed.UpdateChecker;
import unnamed.UserDictManager;
import unnamed.FeatureConfig;
import unnamed.PermissionDialog;
import unnamed.ImeLayout;
import unnamed.StartupChangeListener;
import unnamed.KeyboardHeightChangeListener;
import unnamed.ThemeColorChangeListener;
import unnamed.ThemeIconChangeListener;
import unnamed.CloudDictClickListener;
import unnamed.FuzzyClickListener;
import unnamed.DefaultModeClickListener;
import unnamed.SkinModeClickListener;
import unnamed.Mode5ClickListener;
import unnamed.Mode6ClickListener;
import unnamed.Mode4ClickListener;
import unnamed.InputLanguageChangeListener;
import unnamed.Mode7ClickListener;
import unnamed.Mode9ClickListener;
import unnamed.Mode8ClickListener;
import unnamed.AutoStartClickListener;
import unnamed.SymbolClickListener;
import unnamed.PredictClickListener;
import unnamed.VoiceClickListener;
import unnamed.QuickSwitchClickListener;
import unnamed.NetworkClickListener;
import unnamed.DictSyncChangeListener;
import unnamed.CandidateLengthChangeListener;
import unnamed.AccessibilityChangeListener;
import unnamed.ShortcutChangeListener;
import unnamed.ExtraContainerChangeListener;
import unnamed.PermissionGuideCallback;
import unnamed.SogouModeClickListener;
import unnamed.KeyMappingChangeListener;
import unnamed.ContactsGuideCallback;
import unnamed.DefaultModeChangeListener;
import unnamed.UserDictChangeListener;
import unnamed.AutoCorrectChangeListener;
import unnamed.SecondCandidateChangeListener;
import unnamed.ChoiceChangeListener;
import unnamed.GestureColorChangeListener;
import unnamed.SoftwareUpdateClosure;
import unnamed.SyncDictClosure;
import unnamed.LocationDictClosure;
import unnamed.SettingsHandler;
import unnamed.SymbolDictManager;
import unnamed.ThemeApplier;
import unnamed.ThemeConfig;
import unnamed.FloatKeyboardManager;
import unnamed.CandidateSource;
import unnamed.SpeechHelper;
import unnamed.PermissionGuideDialog;
import unnamed.BrowserLauncher;
import unnamed.ServiceHelper;

public class SogouIMESettings extends SogouPreferenceActivity {
    /**
     * Static join-point parts are built once in initJoinPoints. The paired Annotation fields start
     * null and are filled by reflection on the first click of each handler, then reused on every
     * later click.
     */
    private static JoinPoint.StaticPart softwareUpdateJoinPoint;
    private static Annotation softwareUpdateAnnotation;
    private static JoinPoint.StaticPart syncDictJoinPoint;
    private static Annotation syncDictAnnotation;
    private static JoinPoint.StaticPart locationLbsJoinPoint;
    private static Annotation locationLbsAnnotation;

    /**
     * Request codes passed to requestPermissions and PermissionDialog; onRequestPermissionsResult
     * switches on them. LOAD_CONTACTS is a SettingsHandler message code, posted 2000 ms after a
     * contacts import starts.
     */
    private static final int REQUEST_CONTACTS = 4000;
    private static final int REQUEST_PHONE_STATE_FOR_MARKET_UPDATE = 4002;
    private static final int REQUEST_STORAGE_FOR_MARKET_UPDATE = 4001;
    private static final int LOAD_CONTACTS = 4;

    /**
     * These double as values of pendingAction and as SettingsHandler message codes, so onResume
     * can post pendingAction directly as the message. Zero means nothing is pending.
     */
    private static final int AUTO_START_PROMPT = 1;
    private static final int CLEAR_HISTORY = 2;
    private static final int RESET_SETTINGS = 3;

    /**
     * Obtained from UserDictManager.getInstance in onCreate; onDestroy releases the shared
     * instance through UserDictManager.releaseInstance rather than on this reference.
     */
    private UserDictManager dictManager;
    private ContactsImporter contactsHelper;
    private AlertDialog dialog;
    /**
     * Created in onCreate and needed by onResume and the reset, history and contacts paths.
     * onDestroy calls removeCallbacksAndMessages(null), which drops every queued message,
     * including a delayed LOAD_CONTACTS, before the field is nulled.
     */
    private SettingsHandler messageHandler = null;

    /**
     * Created lazily, either by startNetworkTask or by the storage-granted branch of
     * onRequestPermissionsResult, so both paths share one checker; onDestroy cancels it.
     */
    private UpdateChecker updateChecker = null;
    private SpeechHelper lifecycleHelper;
    /**
     * Dialogs shown after a permission is denied without a rationale (the phone-state, contacts
     * and storage ones) or when a rationale is due (permissionRequest). onDestroy dismisses and
     * nulls all four; onStop dismisses only the phone-state one.
     */
    private PermissionDialog contactsPermissionRequest = null;
    private PermissionDialog phoneStatePermissionRequest = null;
    private PermissionDialog storagePermissionRequest = null;
    private PermissionDialog permissionRequest = null;

    /**
     * Deferred action code, set by onCreate, handlePreferenceClick and setPendingActionOf.
     * onResume posts it and resets it to 0, and onActivityResult resets it to 0 on any result
     * other than RESULT_OK.
     */
    private int pendingAction;
    /**
     * Set by addSogouModePreferences: 1 when the IME is offline, 2 when it is online, 3 otherwise.
     */
    private int statusMode = 1;
    /**
     * Time of the last ACTION_DOWN that dispatchTouchEvent let through; a dropped touch does not
     * update it.
     */
    private long lastTouchTime = 0L;
    private boolean stateFlag = false;

    /**
     * One radio preference per input mode; updateModeSelection checks the one matching
     * SettingManager's current mode, and onDestroy nulls all eight.
     */
    private RadioGroupPreference defaultRadioPreference, skinRadioPreference, radioPreferenceMode5,
            radioPreferenceMode6, radioPreferenceMode7, radioPreferenceMode8, radioPreferenceMode9,
            radioPreferenceMode4;
    private CheckBoxPreference userDictCheckBox, predictCheckBox, symbolCheckBox, fuzzyCheckBox, autoCorrectCheckBox,
            secondCheckBox, shortcutCheckBox, cloudCheckBox, dependentCheckBox, voiceCheckBox, floatCheckBox,
            autoStartCheckBox, quickSwitchCheckBox, dictSyncCheckBox, networkCheckBox, accessibilityCheckBox,
            startupCheckBox, extraCheckBox, mappingCheckBox;
    private ListPreference inputLanguagePreference, candidateListPreference, defaultListPreference,
            themePreference, iconListPreference, choiceListPreference, syncIntervalPreference;
    private Context activityContext;
    private PreferenceScreen thirdScreen, contactsScreen, resetScreen, hkbPageTurnScreen, locationDictScreen,
            syncDictScreen, hotkeyScreen, historyScreen, pageTurnScreen, clearDictScreen, sortModeScreen,
            aboutScreen, marketPreferenceScreen, shareScreen, advancedScreen, switchSettingScreen, modeScreen,
            sogouModeScreen, mainScreen;
    private VolumeBarPreference keyboardHeightPreference, volumeBarPreference;
    private GestureReleasePreference gestureReleasePreference;
    private SettingManager settingManager;
    private GestureColorPreference gestureColorPreference;
    /**
     * Remembers the market screen while the phone-state and storage requests run, so the storage
     * grant callback knows an update check was asked for; it is cleared after any storage result.
     */
    private Preference pendingPermissionPreference;

    static {
        initJoinPoints();
    }

    /**
     * Builds one method-execution StaticPart for each of the three aspect-wrapped handlers,
     * recording its declaring class, modifier, parameter type and name, and void return. Each
     * click passes its StaticPart to Factory.makeJP to build a fresh JoinPoint for that call.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("SogouIMESettings.java", SogouIMESettings.class);
        softwareUpdateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleSoftwareUpdatePreferenceClick", "com.sohu.inputmethod.sogou.meitu.SogouIMESettings",
                        "android.app.Activity", "activity", "", "void"), 1668);
        syncDictJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleSyncDictPreferenceClick", "com.sohu.inputmethod.sogou.meitu.SogouIMESettings",
                        "android.app.Activity", "activity", "", "void"), 1681);
        locationLbsJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleLocationLBSDictPreferenceClick", "com.sohu.inputmethod.sogou.meitu.SogouIMESettings",
                        "android.app.Activity", "activity", "", "void"), 1694);
    }

    /**
     * These static accessors let the helper classes (SettingsHandler, the listeners and the guide's
     * callbacks) reach private members of a given instance.
     */
    public static void updateModeSelectionOf(final SogouIMESettings sogouIMESettings) {
        sogouIMESettings.updateModeSelection();
    }

    public static void setExtraEnabledOf(final SogouIMESettings sogouIMESettings, final boolean enabled) {
        sogouIMESettings.setExtraEnabled(enabled);
    }

    public static void resetToDefaultsOf(final SogouIMESettings sogouIMESettings) {
        sogouIMESettings.resetToDefaults();
    }

    public static void requestContactsAccessOf(final SogouIMESettings sogouIMESettings) {
        sogouIMESettings.requestContactsAccess();
    }

    public static AlertDialog getDialogOf(final SogouIMESettings sogouIMESettings) {
        return sogouIMESettings.dialog;
    }

    /**
     * Returns the value just assigned, so a caller can store and use the new dialog in one
     * expression.
     */
    public static AlertDialog setDialogOf(final SogouIMESettings sogouIMESettings, final AlertDialog dialog) {
        return sogouIMESettings.dialog = dialog;
    }

    /**
     * Lets the handler and listener classes schedule an action that the next onResume will post.
     */
    public static void setPendingActionOf(final SogouIMESettings sogouIMESettings, final int action) {
        sogouIMESettings.pendingAction = action;
    }

    /**
     * Order matters here: settingManager must exist before initPreferences reads it,
     * messageHandler must exist before onResume posts to it, and the pending-prompt check runs
     * after initPreferences. Environment.initialize runs first and Environment.finishInit last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Environment.initialize(getApplicationContext());
        activityContext = this;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(2131429792);
        settingManager = SettingManager.getInstance(getApplicationContext());
        dialog = settingManager.createDialog(this);
        settingManager.prepareSettings();
        messageHandler = new SettingsHandler(this);
        pendingAction = 0;

        contactsHelper = ContactsImporter.getInstance(getApplicationContext());
        dictManager = UserDictManager.getInstance(getApplicationContext());

        initPreferences();

        // When a prompt is pending, the flag is cleared at once. Only when auto start is still off
        // is the prompt scheduled; for example, pending true and auto start off sets pendingAction
        // to 1, which onResume then sends as AUTO_START_PROMPT.
        if (settingManager.isPendingPrompt()) {
            settingManager.setPendingPrompt(false, false, true);
            if (!settingManager.isAutoStartEnabled())
                pendingAction = AUTO_START_PROMPT;
        }

        Environment.finishInit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ignore a touch that follows the previous one within 300 ms
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is filtered; every other action goes to super. Example: a down at
            // 1000 ms is accepted, a down at 1200 ms is dropped (200 < 300) without updating
            // lastTouchTime, and a down at 1350 ms is accepted (350 ≥ 300).
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTouchTime < 300L)
                return false;
            else
                lastTouchTime = currentTime;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Each findPreference result is cast and used without a null check except where noted, so
     * every key looked up here must exist in the inflated XML. FuzzyClickListener,
     * SymbolClickListener and QuickSwitchClickListener share one editor, which is not committed
     * here.
     */
    private void initPreferences() {

        addPreferencesFromResource(2131099663);
        mainScreen = (PreferenceScreen) findPreference(getResources().getString(2131429853));
        advancedScreen = (PreferenceScreen) findPreference(getResources().getString(2131429663));
        marketPreferenceScreen = (PreferenceScreen) findPreference(getResources().getString(2131429946));

        // The market entry is added or removed only for one channel string; for every other
        // channel it stays as the XML declares it.
        if (mainScreen != null && "store_mf_androidmarket".equals(settingManager.getChannel())) {
            if (settingManager.isMarketEntryHidden()) {
                mainScreen.removePreference(marketPreferenceScreen);
            } else {
                mainScreen.addPreference(marketPreferenceScreen);
            }
        }
        // The summary is the base string, with the market info appended when SettingManager has
        // any; the empty-string prefix in the null case just produces the bare base string.
        if (settingManager.getMarketInfo() == null) {
            marketPreferenceScreen.setSummary("" + getString(2131430213));
        } else {
            marketPreferenceScreen.setSummary(getString(2131430213) + settingManager.getMarketInfo());
        }
        clearDictScreen = (PreferenceScreen) findPreference(getResources().getString(2131429430));
        if (mainScreen != null) {
            // The clear-dictionary screen is shown only when advanced options are enabled;
            // addKeyMappingPreferences uses the same condition.
            if (SettingManager.getInstance(activityContext).isAdvancedOptionsEnabled()) {
                mainScreen.addPreference(clearDictScreen);
            } else {
                mainScreen.removePreference(clearDictScreen);
            }
        }

        startupCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429411));
        startupCheckBox.setOnPreferenceChangeListener(new StartupChangeListener(this));
        shareScreen = (PreferenceScreen) findPreference(getString(2131429887));
        aboutScreen = (PreferenceScreen) findPreference(getString(2131429968));
        volumeBarPreference = (VolumeBarPreference) findPreference(getString(2131429992));

        inputLanguagePreference = (ListPreference) findPreference(getString(2131429868));
        // using summary to show current selection
        inputLanguagePreference.setSummary(inputLanguagePreference.getEntry());
        inputLanguagePreference.setOnPreferenceChangeListener(new InputLanguageChangeListener(this));
        // In large-screen mode the language list and the volume bar stay visible but disabled.
        if (Environment.LARGE_SCREEN_MODE_ENABLE) {
            inputLanguagePreference.setEnabled(false);
            inputLanguagePreference.setShouldDisableView(true);
            volumeBarPreference.setEnabled(false);
            volumeBarPreference.setShouldDisableView(true);
        }

        candidateListPreference = (ListPreference) findPreference(getResources().getString(2131429662));
        // The format string receives the current entry twice, once for each placeholder.
        candidateListPreference.setSummary(getString(2131428157,
                candidateListPreference.getEntry(), candidateListPreference.getEntry()));
        candidateListPreference.setOnPreferenceChangeListener(new CandidateLengthChangeListener(this));
        defaultListPreference = (ListPreference) findPreference(getResources().getString(2131429660));

        // A boolean setting, defaulting to true, limits the default-mode list. When it is true, a
        // stored "4" is replaced with "1"; when it is false, the value is forced to "4". For
        // example, a stored "4" with the flag true becomes "1". The summary is set afterwards, so
        // it shows the corrected value.
        if (SettingManager.getInstance(activityContext).getBoolean(activityContext.getString(2131429799), true)) {
            if (defaultListPreference.getValue().equals("4")) {
                defaultListPreference.setValue("1");
            }
        } else {
            defaultListPreference.setValue("4");
        }
        defaultListPreference.setSummary(defaultListPreference.getEntry());
        defaultListPreference.setOnPreferenceChangeListener(new DefaultModeChangeListener(this));

        contactsScreen = (PreferenceScreen) findPreference(getResources().getString(2131429480));
        resetScreen = (PreferenceScreen) findPreference(getResources().getString(2131429478));
        userDictCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429477));
        userDictCheckBox.setOnPreferenceChangeListener(new UserDictChangeListener(this));
        switchSettingScreen = (PreferenceScreen) findPreference(getResources().getString(2131429628));
        hkbPageTurnScreen = (PreferenceScreen) findPreference(getResources().getString(2131429598));
        locationDictScreen = (PreferenceScreen) findPreference(getResources().getString(2131429753));
        hotkeyScreen = (PreferenceScreen) findPreference(getResources().getString(2131429866));
        historyScreen = (PreferenceScreen) findPreference(getResources().getString(2131429859));
        syncDictScreen = (PreferenceScreen) findPreference(getResources().getString(2131429906));
        autoCorrectCheckBox = (CheckBoxPreference) findPreference(getString(2131429901));
        autoCorrectCheckBox.setOnPreferenceChangeListener(new AutoCorrectChangeListener(this));
        secondCheckBox = (CheckBoxPreference) findPreference(getString(2131429902));
        secondCheckBox.setOnPreferenceChangeListener(new SecondCandidateChangeListener(this));

        choiceListPreference = (ListPreference) findPreference(getResources().getString(2131429617));
        choiceListPreference.setSummary(choiceListPreference.getEntry());
        choiceListPreference.setOnPreferenceChangeListener(new ChoiceChangeListener(this));

        gestureColorPreference = (GestureColorPreference) findPreference(getResources().getString(2131429587));
        gestureColorPreference.setSummary(gestureColorPreference.getColorName());
        gestureColorPreference.setOnPreferenceChangeListener(new GestureColorChangeListener(this));

        keyboardHeightPreference = (VolumeBarPreference) findPreference(getResources().getString(2131429618));
        gestureReleasePreference = (GestureReleasePreference) findPreference(getResources().getString(2131429590));
        // Setting the enabled state in setGestureOptionsEnabled below requires both this
        // preference and gestureReleasePreference to be found first.
        keyboardHeightPreference.setOnPreferenceChangeListener(new KeyboardHeightChangeListener(this));
        sortModeScreen = (PreferenceScreen) findPreference(getResources().getString(2131429785));
        pageTurnScreen = (PreferenceScreen) findPreference(getResources().getString(2131429566));
        themePreference = (ListPreference) findPreference(getResources().getString(2131429612));
        themePreference.setSummary(themePreference.getEntry());
        themePreference.setOnPreferenceChangeListener(new ThemeColorChangeListener(this));

        iconListPreference = (ListPreference) findPreference(getResources().getString(2131429608));
        iconListPreference.setSummary(iconListPreference.getEntry());
        iconListPreference.setOnPreferenceChangeListener(new ThemeIconChangeListener(this));

        setGestureOptionsEnabled(true);

        cloudCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429443));
        cloudCheckBox.setOnPreferenceClickListener(new CloudDictClickListener(this));

        dependentCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429893));
        // The dependent checkbox is enabled only while the cloud checkbox is checked;
        // resetToDefaults applies the same rule after checking the cloud box.
        dependentCheckBox.setEnabled(cloudCheckBox.isChecked());

        // The editor comes from this screen's own SharedPreferences, and whatever the three
        // listeners put into it is applied only when one of them commits or applies it.
        final SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
        fuzzyCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429882));
        fuzzyCheckBox.setOnPreferenceClickListener(new FuzzyClickListener(this, editor));

        modeScreen = (PreferenceScreen) findPreference(getResources().getString(2131429489));

        UrlPreference urlPreference = (UrlPreference) findPreference(getResources().getString(2131429492));
        urlPreference.setLinkTitle(getResources().getString(2131430396));
        urlPreference.setLinkSummary(getResources().getString(2131428653));

        defaultRadioPreference = (RadioGroupPreference) findPreference(getResources().getString(2131429491));
        defaultRadioPreference.setOnPreferenceClickListener(new DefaultModeClickListener(this));
        skinRadioPreference = (RadioGroupPreference) findPreference(getResources().getString(2131429497));
        skinRadioPreference.setOnPreferenceClickListener(new SkinModeClickListener(this));
        radioPreferenceMode5 = (RadioGroupPreference) findPreference(getResources().getString(2131429490));
        radioPreferenceMode5.setOnPreferenceClickListener(new Mode5ClickListener(this));
        radioPreferenceMode6 = (RadioGroupPreference) findPreference(getResources().getString(2131429493));
        radioPreferenceMode6.setOnPreferenceClickListener(new Mode6ClickListener(this));
        radioPreferenceMode4 = (RadioGroupPreference) findPreference(getResources().getString(2131429494));
        radioPreferenceMode4.setOnPreferenceClickListener(new Mode4ClickListener(this));
        radioPreferenceMode7 = (RadioGroupPreference) findPreference(getResources().getString(2131429495));
        radioPreferenceMode7.setOnPreferenceClickListener(new Mode7ClickListener(this));
        radioPreferenceMode9 = (RadioGroupPreference) findPreference(getResources().getString(2131429496));
        radioPreferenceMode9.setOnPreferenceClickListener(new Mode9ClickListener(this));
        radioPreferenceMode8 = (RadioGroupPreference) findPreference(getResources().getString(2131429498));
        radioPreferenceMode8.setOnPreferenceClickListener(new Mode8ClickListener(this));

        autoStartCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429965));
        // The checked state comes from SettingManager, not from the stored preference value;
        // onResume reads it again in case it changed while the screen was hidden.
        autoStartCheckBox.setChecked(SettingManager.getInstance(getApplicationContext()).isAutoStartEnabled());
        autoStartCheckBox.setOnPreferenceClickListener(new AutoStartClickListener(this));

        symbolCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429405));
        symbolCheckBox.setOnPreferenceClickListener(new SymbolClickListener(this, editor));

        predictCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429878));
        predictCheckBox.setOnPreferenceClickListener(new PredictClickListener(this));

        floatCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429508));
        // Floating mode is disabled when the environment reports it unavailable or when
        // large-screen mode is on.
        if (Environment.isFloatModeDisabled(activityContext) || Environment.LARGE_SCREEN_MODE_ENABLE) {
            floatCheckBox.setEnabled(false);
            floatCheckBox.setShouldDisableView(true);
        }

        voiceCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429831));
        voiceCheckBox.setOnPreferenceClickListener(new VoiceClickListener(this));

        quickSwitchCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429687));
        quickSwitchCheckBox.setOnPreferenceClickListener(new QuickSwitchClickListener(this, editor));

        networkCheckBox = (CheckBoxPreference) findPreference(getResources().getString(2131429487));
        networkCheckBox.setChecked(SettingManager.getInstance(activityContext).isNetworkOptionEnabled());
        networkCheckBox.setOnPreferenceClickListener(new NetworkClickListener(this));

        // The advanced item is removed only when it is present and its feature is off; the
        // presence check keeps null from reaching removePreference.
        if (!SettingManager.getInstance(activityContext).isExtraAdvancedItemEnabled()
                && advancedScreen.findPreference(getResources().getString(2131429432)) != null) {
            advancedScreen.removePreference(advancedScreen.findPreference(getResources().getString(2131429432)));
        }

        // updateModeSelection must run after the fuzzy, predict and symbol checkboxes are found,
        // because enableKeyOptions and disableKeyOptions use them without null checks. The
        // additions below append to the same advanced screen in call order: cloud sync, branch
        // options, mode screen (only when FeatureConfig.showInternetMode is set), then key
        // mapping.
        updateModeSelection();
        addCloudDictPreferences();
        addBranchPreferences();
        if (FeatureConfig.showInternetMode) {
            addSogouModePreferences();
        }
        addKeyMappingPreferences();

        // In restricted mode, prediction and voice are disabled after the listeners above are
        // attached, so those options cannot be toggled.
        if (SogouIME.instance != null && SogouIME.instance.isRestrictedMode()) {
            predictCheckBox.setEnabled(false);
            voiceCheckBox.setEnabled(false);
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException if the stored mode is not numeric. Modes 2 and
     * 4 to 9 each disable the key options, check their own radio and set a mode-specific summary;
     * every other value, including 0, 1 and 3, takes the default branch. Example: "7" checks
     * radioPreferenceMode7, disables fuzzy, predict and symbol, and turns SettingManager's special
     * mode on.
     */
    private void updateModeSelection() {
        if (modeScreen != null) {
            int inputMode = Integer.valueOf(SettingManager.getInstance(getApplicationContext()).getInputMode());
            switch (inputMode) {
                case 2:
                    disableKeyOptions();
                    if (skinRadioPreference != null)
                        skinRadioPreference.setChecked(true);
                    modeScreen.setSummary(getResources().getString(2131430401));
                    break;
                case 4:
                    disableKeyOptions();
                    if (radioPreferenceMode4 != null)
                        radioPreferenceMode4.setChecked(true);
                    modeScreen.setSummary(getResources().getString(2131430398));
                    break;
                case 5:
                    disableKeyOptions();
                    if (radioPreferenceMode5 != null)
                        radioPreferenceMode5.setChecked(true);
                    modeScreen.setSummary(getResources().getString(2131430394));
                    break;
                case 6:
                    disableKeyOptions();
                    if (radioPreferenceMode6 != null)
                        radioPreferenceMode6.setChecked(true);
                    modeScreen.setSummary(getResources().getString(2131430397));
                    break;
                case 7:
                    disableKeyOptions();
                    if (radioPreferenceMode7 != null)
                        radioPreferenceMode7.setChecked(true);
                    modeScreen.setSummary(getResources().getString(2131430399));
                    break;
                case 8:
                    disableKeyOptions();
                    if (radioPreferenceMode8 != null)
                        radioPreferenceMode8.setChecked(true);
                    modeScreen.setSummary(getResources().getString(2131430402));
                    break;
                case 9:
                    disableKeyOptions();
                    if (radioPreferenceMode9 != null)
                        radioPreferenceMode9.setChecked(true);
                    modeScreen.setSummary(getResources().getString(2131430400));
                    break;
                default:
                    enableKeyOptions();
                    if (defaultRadioPreference != null)
                        defaultRadioPreference.setChecked(true);
                    modeScreen.setSummary(getResources().getString(2131430395));
                    break;
            }
        }
    }

    /**
     * The sync preferences are added only when the sync key already exists in the default
     * SharedPreferences; otherwise the advanced screen gets nothing from here. The category is
     * added as a sibling header and does not contain the two items.
     */
    private void addCloudDictPreferences() {
        Context context = getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.contains(context.getString(2131429757)))
            return;
        PreferenceCategory rootCategory = new PreferenceCategory(this);
        rootCategory.setTitle(2131428085);
        rootCategory.setSummary(2131428084);

        dictSyncCheckBox = new CheckBoxPreference(this);
        dictSyncCheckBox.setKey(getString(2131429757));
        dictSyncCheckBox.setTitle(2131428085);
        dictSyncCheckBox.setSummaryOn(2131428083);
        dictSyncCheckBox.setSummaryOff(2131428082);
        dictSyncCheckBox.setOnPreferenceChangeListener(new DictSyncChangeListener(this));

        syncIntervalPreference = new ListPreference(this);
        syncIntervalPreference.setKey(getString(2131429758));
        syncIntervalPreference.setTitle(2131428081);
        syncIntervalPreference.setDialogTitle(2131428081);
        syncIntervalPreference.setSummary(2131428080);
        syncIntervalPreference.setEntries(2131492922);
        syncIntervalPreference.setEntryValues(2131492921);
        // The default "0" is only used when no value is stored under the interval key.
        syncIntervalPreference.setDefaultValue("0");

        final PreferenceScreen advancedScreen = (PreferenceScreen) getPreferenceScreen().findPreference(
                getResources().getString(2131429631));
        advancedScreen.addPreference(rootCategory);
        advancedScreen.addPreference(dictSyncCheckBox);
        advancedScreen.addPreference(syncIntervalPreference);
    }

    /**
     * The advanced screen gets, in order, the category, the shortcut option (only when shortcuts
     * can be hidden), the extra-container option (only when the container count is above zero)
     * and, always, the accessibility option. The hasShortcutOption and hasExtraOption flags record
     * which optional checkboxes were created.
     */
    private void addBranchPreferences() {
        boolean hasExtraOption = false;
        PreferenceCategory rootCategory = new PreferenceCategory(this);
        rootCategory.setTitle(2131428772);
        rootCategory.setSummary(2131428771);

        accessibilityCheckBox = new CheckBoxPreference(this);
        accessibilityCheckBox.setKey(getString(2131429546));
        accessibilityCheckBox.setTitle(2131428769);
        accessibilityCheckBox.setSummary(2131428770);
        // The box is checked only when the service is connected and the option is enabled in
        // SettingManager; onResume re-evaluates the same two conditions and can also uncheck it.
        if (QuickAccessibilityService.connected
                && SettingManager.getInstance(activityContext).isQuickAccessibilityEnabled())
            accessibilityCheckBox.setChecked(true);
        accessibilityCheckBox.setOnPreferenceChangeListener(new AccessibilityChangeListener(this));

        boolean hasShortcutOption;
        if (SettingManager.getInstance(activityContext).canHideShortcuts()) {
            shortcutCheckBox = new CheckBoxPreference(this);
            shortcutCheckBox.setKey(getString(2131429539));
            shortcutCheckBox.setTitle(2131428765);
            shortcutCheckBox.setSummary(2131428766);

            if (SettingManager.getInstance(activityContext).isShortcutsHidden()) {
                shortcutCheckBox.setChecked(true);
            }

            shortcutCheckBox.setOnPreferenceChangeListener(new ShortcutChangeListener(this));
            hasShortcutOption = true;
        } else {
            hasShortcutOption = false;
        }

        if (SettingManager.getInstance(activityContext).getExtraContainerCount() > 0) {
            extraCheckBox = new CheckBoxPreference(this);
            extraCheckBox.setKey(getString(2131429542));
            extraCheckBox.setTitle(2131428768);
            extraCheckBox.setSummary(2131428767);

            if (SettingManager.getInstance(activityContext).isExtraContainerHidden()) {
                extraCheckBox.setChecked(true);
            }

            extraCheckBox.setOnPreferenceChangeListener(new ExtraContainerChangeListener(this));
            hasExtraOption = true;
        }

        final PreferenceScreen advancedScreen = (PreferenceScreen) getPreferenceScreen().findPreference(
                getResources().getString(2131429631));
        advancedScreen.addPreference(rootCategory);
        if (hasShortcutOption) {
            advancedScreen.addPreference(shortcutCheckBox);
        }
        if (hasExtraOption) {
            advancedScreen.addPreference(extraCheckBox);
        }
        advancedScreen.addPreference(accessibilityCheckBox);
    }

    private void showPermissionGuide() {
        int startFrom = -1;
        if (!ServiceHelper.getInstance(activityContext).isPhoneGranted()
                && !ServiceHelper.getInstance(activityContext).isStorageGranted()) {
            startFrom = 3;
        } else if (!ServiceHelper.getInstance(activityContext).isPhoneGranted()) {
            startFrom = 1;
        }
        PermissionGuideDialog dialogFragment = new PermissionGuideDialog();
        dialogFragment.show(activityContext, startFrom, true);
        dialogFragment.setCallback(new PermissionGuideCallback(this));
    }

    /**
     * When the checkbox exists, setChecked updates it and its stored value; otherwise the hidden
     * flag goes straight to SettingManager. In both cases the container state becomes 2 for true
     * and 3 for false; for example, enabled = false stores state 3.
     */
    private void setExtraEnabled(boolean enabled) {
        if (extraCheckBox != null) {
            extraCheckBox.setChecked(enabled);
        } else {
            SettingManager.getInstance(activityContext).setExtraContainerHidden(enabled, false, true);
        }
        SettingManager.getInstance(activityContext).setExtraContainerState((enabled ? 2 : 3), true);
    }

    /**
     * Nothing is added without a running IME instance. The title and statusMode follow
     * SogouIME.onlineMode: offline gives statusMode 1 and online gives 2.
     */
    private void addSogouModePreferences() {
        if (SogouIME.instance == null)
            return;
        PreferenceCategory sogouModeCategory = new PreferenceCategory(this);
        sogouModeCategory.setTitle(2131427901);
        sogouModeCategory.setSummary(2131427902);

        sogouModeScreen = this.getPreferenceManager().createPreferenceScreen(activityContext);
        sogouModeScreen.setKey(getString(2131429795));

        if (SogouIME.instance != null && !SogouIME.onlineMode) {
            sogouModeScreen.setTitle(2131427899);
            statusMode = 1;
        } else if (SogouIME.instance != null && SogouIME.onlineMode) {
            sogouModeScreen.setTitle(2131427898);
            statusMode = 2;
        } else {
            sogouModeScreen.setTitle(2131427900);
            statusMode = 3;
        }

        sogouModeScreen.setOnPreferenceClickListener(new SogouModeClickListener(this));
        final PreferenceScreen advancedSettingsScreen = (PreferenceScreen) getPreferenceScreen().findPreference(
                getResources().getString(2131429631));
        advancedSettingsScreen.addPreference(sogouModeCategory);
        advancedSettingsScreen.addPreference(sogouModeScreen);
    }

    /**
     * Key mapping appears only with advanced options on. The checkbox mirrors the engine: when
     * getShutDownUsrData() is false, the box is checked and engine parameter 29 is set to 0; when
     * it is true, the box is unchecked and the parameter is set to 1.
     */
    private void addKeyMappingPreferences() {
        if (!SettingManager.getInstance(activityContext).isAdvancedOptionsEnabled())
            return;
        PreferenceCategory rootCategory = new PreferenceCategory(this);
        rootCategory.setTitle(2131430055);

        mappingCheckBox = new CheckBoxPreference(this);
        mappingCheckBox.setTitle(2131430055);
        mappingCheckBox.setKey(getString(2131429960));
        mappingCheckBox.setSummaryOn(2131430057);
        mappingCheckBox.setSummaryOff(2131430056);
        mappingCheckBox.setOnPreferenceChangeListener(new KeyMappingChangeListener(this));

        final PreferenceScreen advancedScreen = (PreferenceScreen) getPreferenceScreen().findPreference(
                getResources().getString(2131429631));
        advancedScreen.addPreference(rootCategory);
        advancedScreen.addPreference(mappingCheckBox);

        if (!IMEInterface.getInstance(activityContext.getApplicationContext()).getShutDownUsrData()) {
            mappingCheckBox.setChecked(true);
            IMEInterface.getInstance(activityContext.getApplicationContext()).setParameter(29, 0);
        } else {
            mappingCheckBox.setChecked(false);
            IMEInterface.getInstance(activityContext.getApplicationContext()).setParameter(29, 1);
        }
    }

    /**
     * After the in-memory cache is cleared, the files under the user dictionary folder are deleted
     * and one of two toasts reports the outcome. No toast appears when the folder does not exist,
     * and handlePreferenceClick swallows any exception thrown here.
     */
    private void clearUserDict() {
        if (dictManager != null)
            dictManager.clearCache();

        File userDictFolder = new File(Environment.SYSTEM_USER_DICT_FOLDER);
        if (userDictFolder.exists()) {
            if (FileOperator.deleteFiles(userDictFolder, null))
                Toast.makeText(this, 2131428649, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, 2131428648, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {

        // Teardown runs after super.onDestroy: the checker and dialogs are stopped first, each
        // screen is emptied with removeAll, custom preferences are released, and fields are
        // nulled. Any method here that assumes non-null fields must not run after this point.
        super.onDestroy();
        if (updateChecker != null) {
            updateChecker.cancel();
            updateChecker = null;
        }
        if (contactsPermissionRequest != null) {
            contactsPermissionRequest.dismiss();
            contactsPermissionRequest = null;
        }
        if (phoneStatePermissionRequest != null) {
            phoneStatePermissionRequest.dismiss();
            phoneStatePermissionRequest = null;
        }
        if (storagePermissionRequest != null) {
            storagePermissionRequest.dismiss();
            storagePermissionRequest = null;
        }
        if (permissionRequest != null) {
            permissionRequest.dismiss();
            permissionRequest = null;
        }

        // Dismissing is conditional on isShowing, but the key listener is cleared and the
        // reference dropped whether or not the dialog was visible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null) {
            dialog.setOnKeyListener(null);
            dialog = null;
        }
        if (marketPreferenceScreen != null) {
            marketPreferenceScreen.removeAll();
            marketPreferenceScreen = null;
        }
        if (clearDictScreen != null) {
            clearDictScreen.removeAll();
            clearDictScreen = null;
        }
        if (thirdScreen != null) {
            thirdScreen.removeAll();
            thirdScreen = null;
        }
        if (shareScreen != null) {
            shareScreen.removeAll();
            shareScreen = null;
        }
        if (aboutScreen != null) {
            aboutScreen.removeAll();
            aboutScreen = null;
        }
        if (volumeBarPreference != null) {
            volumeBarPreference.release();
            volumeBarPreference = null;
        }
        if (contactsScreen != null) {
            contactsScreen.removeAll();
            contactsScreen = null;
        }
        if (resetScreen != null) {
            resetScreen.removeAll();
            resetScreen = null;
        }
        if (locationDictScreen != null) {
            locationDictScreen.removeAll();
            locationDictScreen = null;
        }
        if (switchSettingScreen != null) {
            switchSettingScreen.removeAll();
            switchSettingScreen = null;
        }
        if (hkbPageTurnScreen != null) {
            hkbPageTurnScreen.removeAll();
            hkbPageTurnScreen = null;
        }
        if (hotkeyScreen != null) {
            hotkeyScreen.removeAll();
            hotkeyScreen = null;
        }
        if (pageTurnScreen != null) {
            pageTurnScreen.removeAll();
            pageTurnScreen = null;
        }
        if (historyScreen != null) {
            historyScreen.removeAll();
            historyScreen = null;
        }
        if (syncDictScreen != null) {
            syncDictScreen.removeAll();
            syncDictScreen = null;
        }
        if (keyboardHeightPreference != null) {
            keyboardHeightPreference.release();
            keyboardHeightPreference = null;
        }
        if (gestureReleasePreference != null) {
            gestureReleasePreference.release();
            gestureReleasePreference = null;
        }
        if (contactsHelper != null) {
            contactsHelper.release();
            contactsHelper = null;
        }
        if (sortModeScreen != null) {
            sortModeScreen.removeAll();
            sortModeScreen = null;
        }
        // The root screen is emptied too, detaching any child that was not held in a field, such
        // as the runtime-built advanced preferences.
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null)
            screen.removeAll();
        if (dictManager != null) {
            UserDictManager.releaseInstance();
            dictManager = null;
        }
        if (modeScreen != null) {
            modeScreen.removeAll();
            modeScreen = null;
        }
        if (mainScreen != null) {
            mainScreen.removeAll();
            mainScreen = null;
        }
        defaultRadioPreference = null;
        skinRadioPreference = null;
        radioPreferenceMode5 = null;
        radioPreferenceMode6 = null;
        radioPreferenceMode7 = null;
        radioPreferenceMode8 = null;
        radioPreferenceMode9 = null;
        radioPreferenceMode4 = null;
        userDictCheckBox = null;
        inputLanguagePreference = null;
        candidateListPreference = null;
        defaultListPreference = null;
        startupCheckBox = null;
        autoCorrectCheckBox = null;
        secondCheckBox = null;
        dictSyncCheckBox = null;
        syncIntervalPreference = null;
        sogouModeScreen = null;
        extraCheckBox = null;
        mappingCheckBox = null;
        cloudCheckBox = null;
        dependentCheckBox = null;
        fuzzyCheckBox = null;
        symbolCheckBox = null;
        networkCheckBox = null;
        floatCheckBox = null;
        autoStartCheckBox = null;
        settingManager = null;

        dictManager = null;
        choiceListPreference = null;
        gestureColorPreference = null;

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        Environment.collectGarbage();
    }

    @Override
    public void onUserLeaveHint() {
        // Runs when the user leaves for another task. The dialog is dismissed but the reference is
        // kept, so onDestroy can still clear its key listener.
        BackgroundService.getInstance(getApplicationContext()).cancelForeground();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes synchronously on every pause, so the flag is stored before the activity
        // can be killed.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean(getString(2131429858), true);
        editor.commit();
        if (lifecycleHelper != null)
            lifecycleHelper.stop();
    }

    /**
     * Screen clicks also go through handlePreferenceClick before super, so super's default
     * handling, such as opening nested screens, still happens. For the one radio group with the
     * status-notify key, the selected value is parsed with Integer.parseInt, which throws on a
     * non-numeric value, and is passed to SettingManager.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference instanceof PreferenceScreen) {
            handlePreferenceClick(preference);
        }

        if (preference instanceof RadioGroupPreference) {
            RadioGroupPreference currentPref = (RadioGroupPreference) preference;
            if (currentPref.getGroupKey().equals(getResources().getString(2131429412))) {
                int mode = Integer.parseInt(currentPref.getSelectedValue());
                settingManager.setStatusNotifyMode(mode);
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AUTO_START_PROMPT first removes any queued copy, so at most one prompt is waiting.
        // pendingAction is reset afterwards, so each action is posted once per resume.
        if (pendingAction == AUTO_START_PROMPT) {
            messageHandler.removeMessages(AUTO_START_PROMPT);
            messageHandler.sendEmptyMessage(AUTO_START_PROMPT);
        } else if (pendingAction == CLEAR_HISTORY) {
            messageHandler.sendEmptyMessage(CLEAR_HISTORY);
        } else if (pendingAction == RESET_SETTINGS) {
            messageHandler.sendEmptyMessage(RESET_SETTINGS);
        }
        pendingAction = 0;

        // Both checkboxes are re-read from SettingManager because their values can change outside
        // this screen.
        autoStartCheckBox.setChecked(SettingManager.getInstance(getApplicationContext()).isAutoStartEnabled());
        networkCheckBox.setChecked(SettingManager.getInstance(activityContext).isNetworkOptionEnabled());
        updateSummaries();
        syncQuickSwitchState();
        // The getInstance result is discarded; only the static counter at index 107 is incremented
        // on each resume.
        StatisticsData.getInstance(getApplicationContext());
        StatisticsData.counters[107]++;

        // 无障碍服务
        if (accessibilityCheckBox != null)
            if (QuickAccessibilityService.connected
                    && SettingManager.getInstance(activityContext).isQuickAccessibilityEnabled())
                accessibilityCheckBox.setChecked(true);
            else
                accessibilityCheckBox.setChecked(false);
    }

    /**
     * The checkbox is looked up again by key rather than through the field. It is checked only
     * when both stored modes are "1"; a missing key reads as "2", so with no stored values, or
     * with shift "1" and symbol "2", it ends up unchecked.
     */
    private void syncQuickSwitchState() {
        SharedPreferences preferences = this.getPreferenceManager().getSharedPreferences();
        CheckBoxPreference quickSwitchCheckBox = (CheckBoxPreference) findPreference(getResources().getString(
                2131429687));
        String shiftMode = preferences.getString(getResources().getString(2131429684), "2");
        String symbolMode = preferences.getString(getResources().getString(2131429676), "2");
        if (shiftMode.equals("1") && symbolMode.equals("1")) {
            quickSwitchCheckBox.setChecked(true);
        } else {
            quickSwitchCheckBox.setChecked(false);
        }
    }

    /**
     * The page-turn summary depends only on whether the stored int is non-zero. The sort mode
     * string defaults to "3" and is parsed with Integer.parseInt, which throws on non-numeric
     * text; 0, 1, 2 and 4 get their own summaries, and every other value, including 3, falls to
     * the default string that resetToDefaults also sets.
     */
    private void updateSummaries() {
        Context context = getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Modify the summary of page turn option
        boolean isSet = sp.getInt(getResources().getString(2131429567), 0) != 0;

        pageTurnScreen.setSummary(isSet ? getResources().getString(2131428131)
                : getResources().getString(2131428127));

        // Modify summary of sort mode option
        String sortMode = sp.getString(getResources().getString(2131429785), "3");
        switch (Integer.parseInt(sortMode)) {
            case 0:
                sortModeScreen.setSummary(getResources().getString(2131427494));
                break;
            case 1:
                sortModeScreen.setSummary(getResources().getString(2131427495));
                break;
            case 2:
                sortModeScreen.setSummary(getResources().getString(2131427492));
                break;
            case 4:
                sortModeScreen.setSummary(getResources().getString(2131427493));
                break;
            default:
                sortModeScreen.setSummary(getResources().getString(2131427496));
                break;
        }

        updateUserDictSummary();
        updateHkbSummary();
    }

    /**
     * enableKeyOptions and disableKeyOptions are mirror images: the three checkboxes are enabled
     * or disabled together, and SettingManager's special mode is set to the opposite of their
     * enabled state.
     */
    private void enableKeyOptions() {
        fuzzyCheckBox.setEnabled(true);
        predictCheckBox.setEnabled(true);
        symbolCheckBox.setEnabled(true);
        SettingManager.getInstance(getApplicationContext()).setSpecialModeEnabled(false, false, true);
    }

    private void disableKeyOptions() {
        fuzzyCheckBox.setEnabled(true);
        fuzzyCheckBox.setEnabled(false);
        predictCheckBox.setEnabled(false);
        symbolCheckBox.setEnabled(false);
        SettingManager.getInstance(getApplicationContext()).setSpecialModeEnabled(true, false, true);
    }

    /**
     * Both preferences must have been found before this is called; initPreferences calls it only
     * after looking them up.
     */
    private void setGestureOptionsEnabled(boolean enabled) {
        keyboardHeightPreference.setEnabled(enabled);
        gestureReleasePreference.setEnabled(enabled);
    }

    /**
     * Public and static so code outside this class can run the update check on a given instance.
     * Its parameters match the three objects packed into each closure's array; the activity and
     * join point are not used.
     */
    public static final void startNetworkTask(SogouIMESettings settings,
            Activity activity, JoinPoint joinPoint) {
        if (settings.updateChecker == null) {
            settings.updateChecker = new UpdateChecker(settings);
        }
        settings.updateChecker.check();
    }

    @CTANetPermission(checkType = 2, needFinish = false)
    @Keep
    private void handleSoftwareUpdatePreferenceClick(Activity activity) {
        try {
            JoinPoint joinPoint = Factory.makeJP(softwareUpdateJoinPoint, this, this, activity);
            CTANetPermissionAspect aspectObject = CTANetPermissionAspect.aspectOf();
            ProceedingJoinPoint pjp = new SoftwareUpdateClosure(
                    new Object[]{this, activity, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = softwareUpdateAnnotation;
            if (annotation == null) {
                annotation = SogouIMESettings.class.getDeclaredMethod("handleSoftwareUpdatePreferenceClick",
                        Activity.class)
                        .getAnnotation(CTANetPermission.class);
                softwareUpdateAnnotation = annotation;
            }
            aspectObject.aroundJoinPoint(pjp, (CTANetPermission) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * This activity finishes after the launch.
     */
    public static final void openSyncDictActivity(SogouIMESettings settings,
            Activity activity, JoinPoint joinPoint) {
        // CLEAR_TOP removes activities above an existing instance of the target in the task, and
        // finish() closes this screen right after the launch request.
        Intent intent = new Intent(settings, SyncDictActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settings.startActivity(intent);
        settings.finish();
    }

    @CTANetPermission(checkType = 2, needFinish = false)
    @Keep
    private void handleSyncDictPreferenceClick(Activity activity) {
        // Same pattern as handleSoftwareUpdatePreferenceClick, with its own static join point,
        // closure class and cached annotation.
        try {
            JoinPoint joinPoint = Factory.makeJP(syncDictJoinPoint, this, this, activity);
            CTANetPermissionAspect aspectObject = CTANetPermissionAspect.aspectOf();
            ProceedingJoinPoint pjp = new SyncDictClosure(
                    new Object[]{this, activity, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = syncDictAnnotation;
            if (annotation == null) {
                annotation = SogouIMESettings.class.getDeclaredMethod("handleSyncDictPreferenceClick",
                        Activity.class)
                        .getAnnotation(CTANetPermission.class);
                syncDictAnnotation = annotation;
            }
            aspectObject.aroundJoinPoint(pjp, (CTANetPermission) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * If startActivity throws, finish() is not reached and this screen stays open.
     */
    public static final void openHomeActivity(SogouIMESettings settings,
            Activity activity, JoinPoint joinPoint) {
        try {
            // NEW_TASK with CLEAR_TOP, and extras that pick tab 1 and sub-tab 2 and mark the
            // launch as coming from the keyboard with the upgrade dialog allowed. Any exception is
            // swallowed.
            Intent intent = new Intent(settings, SogouIMEHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("selected_tab", 1);
            intent.putExtra("hotdict_tab_index", 2);
            intent.putExtra("launch_from_keyboard", true);
            intent.putExtra("extra_can_show_upgrade_dialog", true);
            settings.startActivity(intent);
            settings.finish();
        } catch (Exception e) {
        }
    }

    @CTANetPermission(checkType = 2, needFinish = false)
    @Keep
    private void handleLocationLBSDictPreferenceClick(Activity activity) {
        // Same pattern again, with the location join point, LocationDictClosure and its own cached
        // annotation.
        try {
            JoinPoint joinPoint = Factory.makeJP(locationLbsJoinPoint, this, this, activity);
            CTANetPermissionAspect aspectObject = CTANetPermissionAspect.aspectOf();
            ProceedingJoinPoint pjp = new LocationDictClosure(
                    new Object[]{this, activity, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = locationLbsAnnotation;
            if (annotation == null) {
                annotation = SogouIMESettings.class.getDeclaredMethod("handleLocationLBSDictPreferenceClick",
                        Activity.class)
                        .getAnnotation(CTANetPermission.class);
                locationLbsAnnotation = annotation;
            }
            aspectObject.aroundJoinPoint(pjp, (CTANetPermission) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Compares the clicked preference with each screen field in turn, so only the first match
     * runs.
     */
    private void handlePreferenceClick(Preference preference) {
        // On Android M and later, the market entry first asks for READ_PHONE_STATE. Its grant
        // result then asks for WRITE_EXTERNAL_STORAGE, and the storage grant runs the update check
        // directly. When both are already granted, or the SDK is older, the aspect-wrapped handler
        // runs at once. If checkSelfPermission is missing at runtime, the NoSuchMethodError branch
        // takes that same direct route.
        if (preference.equals(marketPreferenceScreen)) {
            pendingPermissionPreference = marketPreferenceScreen;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.READ_PHONE_STATE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    StatisticsData.getInstance(getApplicationContext());
                    StatisticsData.counters[6]++;
                    this.handleSoftwareUpdatePreferenceClick(this);
                }
            } catch (NoSuchMethodError ex) {
                StatisticsData.getInstance(getApplicationContext());
                StatisticsData.counters[6]++;
                this.handleSoftwareUpdatePreferenceClick(this);
            }

        } else if (preference.equals(shareScreen)) {
            // The share count is kept both as a field on the statistics instance and as static
            // counter 12.
            StatisticsData.getInstance(getApplicationContext()).shareCount++;
            StatisticsData.getInstance(getApplicationContext());
            StatisticsData.counters[12]++;
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    getResources().getString(2131427798));
            // The share intent is started only if one of the two resolvability checks finds a
            // handler, so startActivity is never called when nothing can receive it.
            if (Environment.isIntentResolvable(getApplicationContext(), intent, null)
                    || Environment.isIntentResolvableFallback(getApplicationContext(), intent, null)) {
                startActivity(intent);
            }

        } else if (preference.equals(contactsScreen)) {
            checkContactsConsent();
        } else if (preference.equals(resetScreen)) {
            // Setting pendingAction as well as sending the message means onResume will post the
            // same action again if it runs before pendingAction is cleared; the history branch
            // works the same way.
            pendingAction = RESET_SETTINGS;
            messageHandler.sendEmptyMessage(RESET_SETTINGS);
        } else if (preference.equals(historyScreen)) {
            pendingAction = CLEAR_HISTORY;
            messageHandler.sendEmptyMessage(CLEAR_HISTORY);
            StatisticsData.getInstance(getApplicationContext());
            StatisticsData.counters[15]++;
        } else if (preference.equals(syncDictScreen)) {
            handleSyncDictPreferenceClick(this);
        } else if (preference.equals(locationDictScreen)) {
            handleLocationLBSDictPreferenceClick(this);
            StatisticsData.getInstance(getApplicationContext());
            StatisticsData.counters[510]++;
        } else if (preference.equals(switchSettingScreen)) {

            // NEW_TASK with CLEAR_TASK starts the switch-setting screen in a cleared task; any
            // launch failure is ignored, as in the two branches below.
            try {
                Intent i = new Intent(this, ImeSwitchSettingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } catch (Exception e) {
            }
        } else if (preference.equals(hkbPageTurnScreen)) {
            try {
                Intent i = new Intent(this, HKBPageTurnSettingActivity.class);
                startActivity(i);
            } catch (Exception e) {
            }
        } else if (preference.equals(clearDictScreen)) {
            try {
                clearUserDict();
            } catch (Exception e) {
            }
        } else if (preference.equals(aboutScreen)) {
            try {
                BrowserLauncher.openUrl(this.getApplicationContext(), activityContext
                        .getString(2131429969), false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Without contacts consent, the guide dialog opens in mode 4 and ContactsGuideCallback
     * continues the flow; with consent, the import path starts at once.
     */
    private void checkContactsConsent() {
        if (!ServiceHelper.getInstance(getApplicationContext()).isContactsGranted()) {
            PermissionGuideDialog dialogFragment = new PermissionGuideDialog();
            dialogFragment.show(this, 4, false);
            dialogFragment.setCallback(new ContactsGuideCallback(this));
        } else {
            requestContactsAccess();
        }
    }

    private void requestContactsAccess() {
        // The import starts only once READ_CONTACTS is held, or on pre-M systems. The delayed
        // LOAD_CONTACTS message gives the import 2000 ms before the handler acts on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_CONTACTS);
        } else {
            contactsHelper.start(this);
            StatisticsData.getInstance(getApplicationContext())
                    .contactsRequested = true;
            messageHandler.sendEmptyMessageDelayed(LOAD_CONTACTS, 2000L);
        }
    }

    private void updateUserDictSummary() {
        SettingManager manager = SettingManager.getInstance(getApplicationContext());
        // With a positive count, the summary reads prefix, first label, count, second label,
        // separated by spaces; for example, prefix "P" and count 120 give "P <label1> 120
        // <label2>". A count of 0 or less shows the fallback string.
        int count = manager.getUserDictCount();
        if (count > 0) {
            String prefix = manager.getUserDictPrefix();
            manager.getUserDictSuffix();
            String summary = prefix + " " + getString(2131427742) + " "
                    + count + " " + getString(2131427743);
            userDictCheckBox.setSummary(summary);
        } else
            userDictCheckBox.setSummary(getString(2131430206));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or failed result drops the deferred action, so the next onResume posts
        // nothing.
        if (resultCode != Activity.RESULT_OK)
            pendingAction = 0;
    }

    /**
     * Preferences changed through setChecked or setValue store their own values, while raw keys go
     * into one editor that is committed near the end. Each cast assumes its key exists, except the
     * key-prediction box, which is null-checked. SettingManager.applyChanges runs twice: once
     * after the cloud settings and again just before the commit.
     */
    private void resetToDefaults() {
        SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(getResources().getString(2131429785), "3");
        sortModeScreen.setSummary(getResources().getString(2131427496));

        VolumeBarPreference volumeOption = (VolumeBarPreference) findPreference(getResources()
                .getString(2131429992));
        // The volume bar is reset in both places: the widget level and the stored int under the
        // same key are both set to 4.
        volumeOption.setLevel(4);
        editor.putInt(getResources().getString(2131429992), 4);

        CheckBoxPreference cbPref = (CheckBoxPreference) findPreference(getResources().getString(2131429443));
        cbPref.setChecked(true);
        // The dependent box is unchecked and then enabled, because the cloud box has just been
        // checked; this is the same rule initPreferences applies.
        CheckBoxPreference cbPref_4g = (CheckBoxPreference) findPreference(getResources().getString(2131429893));
        cbPref_4g.setChecked(false);
        cbPref_4g.setEnabled(cbPref.isChecked());

        editor.putInt(getResources().getString(2131429567), 0);

        pageTurnScreen.setSummary(getResources().getString(2131428127));

        ((CheckBoxPreference) findPreference(getResources().getString(2131429428))).setChecked(false);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429486))).setChecked(false);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429487))).setChecked(false);
        // The network checkbox and SettingManager's network option are both set to false, because
        // onResume re-reads the checkbox from SettingManager.
        SettingManager.getInstance(activityContext).setNetworkOption(false, true);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429882))).setChecked(true);
        editor.putBoolean(getResources().getString(2131429843), true);
        editor.putBoolean(getResources().getString(2131429844), true);
        editor.putBoolean(getResources().getString(2131429829), true);
        editor.putBoolean(getResources().getString(2131429830), true);
        ((RadioGroupPreference) findPreference(getResources().getString(2131429491))).setChecked(true);

        // Input mode "0" makes the later updateModeSelection call take its default branch, which
        // checks the default radio and enables the key options.
        SettingManager.getInstance(getApplicationContext()).setInputMode(String.valueOf(0), false,
                true);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429473))).setChecked(true);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429880))).setChecked(false);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429881))).setChecked(true);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429447))).setChecked(true);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429831))).setChecked(false);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429846))).setChecked(true);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429479))).setChecked(true);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429433))).setChecked(false);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429405))).setChecked(false);
        editor.putBoolean(getResources().getString(2131429842), false);
        editor.putBoolean(getResources().getString(2131429841), false);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429508))).setChecked(false);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429404))).setChecked(false);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429399))).setChecked(false);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429610))).setChecked(false);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429657))).setChecked(true);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429901))).setChecked(true);

        // The symbol dictionary is reset only when the user symbol file existed, even if deleting
        // it failed. The common symbol file is just deleted, with no reset.
        File userSymbolFile = new File(Environment.FILES_DIR + "/symuser.xml");
        if (userSymbolFile.exists()) {
            if (!userSymbolFile.delete()) {
                logError("file delete error: " + userSymbolFile.getAbsolutePath());
            }
            SymbolDictManager.reset();
        }

        File commonSymbolFile = new File(Environment.FILES_DIR + "/symcommon.xml");
        if (commonSymbolFile.exists()) {
            if (!commonSymbolFile.delete()) {
                logError("file delete error: " + commonSymbolFile.getAbsolutePath());
            }
        }

        LearningDict.getInstance(getApplicationContext()).reset();

        ((CheckBoxPreference) findPreference(getResources().getString(2131429902))).setChecked(true);
        // Candidates are refreshed right after the second-candidate box is checked, and only when
        // an IME instance is running.
        if (SogouIME.instance != null)
            SogouIME.instance.refreshCandidates(true);

        ((CheckBoxPreference) findPreference(getResources().getString(2131429903))).setChecked(true);

        ((VolumeBarPreference) findPreference(getResources().getString(2131429973)))
                .setLevel(SettingManager.defaultSoundLevel);
        // Sound and vibration levels are written to both the widget and storage, and then pushed
        // to a running IME instance so it does not keep the old levels.
        editor.putInt(getResources().getString(2131429973), SettingManager.defaultSoundLevel);

        SettingManager.getInstance(getApplicationContext()).setSoundMode(1, false, true);

        ((VolumeBarPreference) findPreference(getResources().getString(2131429892))).setLevel(15);
        editor.putInt(getResources().getString(2131429892), 15);

        SettingManager.getInstance(getApplicationContext()).setVibrationMode(1, false, true);

        if (SogouIME.instance != null) {
            SogouIME.instance.setSoundVolume(SettingManager.defaultSoundLevel);
            SogouIME.instance.setVibrationLevel(15);
        }

        // Cloud correction is turned off and cloud prediction on, and applyChanges then applies
        // the SettingManager changes made so far.
        SettingManager.getInstance(getApplicationContext()).setCloudCorrectionEnabled(false, false, false);
        SettingManager.getInstance(getApplicationContext()).setCloudPredictionEnabled(true, false, false);
        SettingManager.getInstance(activityContext).applyChanges();

        // The language default depends on the screen mode: "3" in large-screen mode, "1"
        // otherwise; the summary is refreshed from the new entry.
        if (Environment.LARGE_SCREEN_MODE_ENABLE)
            inputLanguagePreference.setValue("3");
        else
            inputLanguagePreference.setValue("1");

        inputLanguagePreference.setSummary(inputLanguagePreference.getEntry());

        // Index 0 picks the first entry of each list, whatever its stored value is.
        candidateListPreference.setValueIndex(0);
        candidateListPreference.setSummary(getString(2131428157,
                candidateListPreference.getEntry(), candidateListPreference.getEntry()));

        defaultListPreference.setValueIndex(0);
        defaultListPreference.setSummary(defaultListPreference.getEntry());
        // Setting this flag to true matches the check in initPreferences, so on the next start a
        // stored "4" is replaced by "1" rather than forced.
        SettingManager.getInstance(activityContext).setBoolean(activityContext.getString(2131429799),
                true, false);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429536))).setChecked(true);
        ((CheckBoxPreference) findPreference(getResources().getString(2131429534))).setChecked(true);

        // The last two puts store "2" under the shift and symbol keys that syncQuickSwitchState
        // reads, so the quick-switch box shows unchecked on the next resume.
        editor.putString(getResources().getString(2131429681), "1");
        editor.putString(getResources().getString(2131429673), "2");
        editor.putString(getResources().getString(2131429684), "2");
        editor.putString(getResources().getString(2131429676), "2");

        themePreference.setValue(SettingManager.defaultThemeColor);
        themePreference.setSummary(themePreference.getEntry());

        iconListPreference.setValue(SettingManager.defaultThemeIcon);
        iconListPreference.setSummary(iconListPreference.getEntry());
        choiceListPreference.setValue("3");
        choiceListPreference.setSummary(choiceListPreference.getEntry());

        // The gesture color is stored as the string "0xFF000000". Long.decode is used because the
        // value 4278190080 is out of int range; intValue() then wraps it to -16777216, the same
        // 32-bit ARGB pattern.
        gestureColorPreference.setColor("0xFF000000");
        gestureColorPreference.setSummary(gestureColorPreference.getColorName());
        gestureReleasePreference.setColor(Long.decode("0xFF000000").intValue());

        editor.putString(getResources().getString(2131429587), "0xFF000000");

        // 恢复键盘高度值 = 5
        keyboardHeightPreference.setLevel(5);
        // Keyboard height is reset in the widget, in storage and in SettingManager's
        // default-height flag.
        editor.putInt(getResources().getString(2131429618), 5);
        SettingManager.getInstance(getApplication()).setKeyboardHeightDefault(true, false, true);
        // 重置时间值为500ms
        gestureReleasePreference.setDelay(5);
        editor.putLong(getResources().getString(2131429590), 500L);

        // 清除悬浮键盘的位置信息
        if (Environment.FLOAT_MODE_ENABLE) {
            // Floating-mode position state is cleared: two flags become false and four ints become
            // -1 before the manager's stored position is reset.
            editor.putBoolean(getResources().getString(2131429624), false);
            editor.putBoolean(getResources().getString(2131429621), false);
            editor.putInt(getResources().getString(2131429622), -1);
            editor.putInt(getResources().getString(2131429623), -1);
            editor.putInt(getResources().getString(2131429619), -1);
            editor.putInt(getResources().getString(2131429620), -1);

            FloatKeyboardManager.getInstance(getApplicationContext()).resetPosition();
        }

        // Both layout heights are reset only when a height was changed, and a running IME then
        // switches keyboards so the new heights take effect.
        if (ImeLayout.isHeightChanged()) {
            ImeLayout.resetFloatHeight(getApplicationContext());
            ImeLayout.resetStandardHeight(getApplicationContext());
            if (SogouIME.instance != null)
                SogouIME.instance.switchKeyboard(true);
        }

        // Theme reset runs only when a theme path is stored. If the input view is showing, the IME
        // is hidden and the resetting flag is left set; otherwise the reload flag is set, the
        // keyboard switched, candidates reloaded and the resetting flag cleared in place. The
        // theme keys, the two colors and static counter 211 are then updated, and the theme cache
        // is cleared.
        if (!preferences.getString(getResources().getString(2131429921), "").equals("")) {
            ThemeApplier.apply(getApplicationContext(), "");
            ThemeConfig.getInstance().setThemePath("");
            SettingManager.getInstance(getApplicationContext()).clearThemeInfo();
            SettingManager.getInstance(getApplicationContext()).setThemeEnabled(false, false, true);

            CandidateSource.getInstance(getApplicationContext()).setResetting(true);
            if (SogouIME.instance != null && SogouIME.instance.isInputViewShown())
                SogouIME.instance.requestHideSelf(0);
            else {
                CandidateSource.getInstance(getApplicationContext()).setReloadNeeded(true);
                if (SogouIME.instance != null)
                    SogouIME.instance.switchKeyboard(false);
                CandidateSource.getInstance(getApplicationContext()).reload();
                CandidateSource.getInstance(getApplicationContext()).setResetting(false);
            }

            editor.putString(getResources().getString(2131429921), "");
            editor.putString(getResources().getString(2131429927), "");
            editor.putBoolean(getResources().getString(2131429985), false);
            editor.putBoolean(getResources().getString(2131429819), false);
            editor.putInt(activityContext.getString(2131429625),
                    activityContext.getResources().getColor(2131558603));
            editor.putInt(getString(2131429884), 0xFFFAFAFA);
            StatisticsData.getInstance(getApplicationContext());
            StatisticsData.counters[211]++;
            ThemeCache.clear(getApplicationContext());
        }

        // Only an unchecked startup box is re-checked. The notify mode is then re-applied from the
        // stored string, falling back to a default resource, and parsed with Integer.parseInt,
        // which throws on non-numeric text.
        if (!startupCheckBox.isChecked()) {
            startupCheckBox.setChecked(true);
            String mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                    getString(2131429412),
                    getString(2131430497));
            int actualMode = Integer.parseInt(mode);
            settingManager.setStatusNotifyMode(actualMode);
        }
        SettingManager.getInstance(getApplicationContext()).setDefaultsApplied(false, false,
                true);

        editor.putBoolean(getString(2131429858), true);
        editor.putBoolean(getString(2131429656), true);
        editor.putBoolean(getString(2131429767), true);
        editor.putBoolean(getString(2131429770), true);
        editor.putBoolean(getString(2131429769), false);
        editor.putString(getString(2131429768), "500");

        CheckBoxPreference predictPreference = (CheckBoxPreference) findPreference(getResources().getString(
                2131429878));
        predictPreference.setChecked(false);

        CheckBoxPreference keyPredictionCheckBox = (CheckBoxPreference) findPreference(getResources().getString(
                2131429791));
        if (keyPredictionCheckBox != null)
            keyPredictionCheckBox.setChecked(false);

        resetCloudFlag();

        // The user dictionary is restored only when its box was unchecked; an already checked box
        // triggers no restore.
        if (!userDictCheckBox.isChecked()) {
            userDictCheckBox.setChecked(true);
            settingManager.restoreUserDict();
        }

        // Runs after the input mode is set to "0" and the default radio is checked, so the mode
        // summary and key options follow the reset.
        updateModeSelection();

        int color = activityContext.getResources().getColor(2131558603);

        settingManager.setMainColor(color, false, false);

        SettingManager.getInstance(getApplicationContext()).setRecommendEnabled(true, false, false);

        if (DeviceCheck.isTargetDevice(getApplicationContext()))
            SettingManager.getInstance(getApplicationContext()).setCheckInterval(604800000L);

        SettingManager.getInstance(getApplicationContext()).setTipsEnabled(true, false);

        // The dictionary sequence is reset before the final applyChanges and before commit, so
        // every editor value set above is written together in one synchronous commit.
        resetInputDictionary();
        SettingManager.getInstance(activityContext).applyChanges();
        editor.commit();
        // Both IME pending flags are cleared after the commit; reloadSettings at the end then
        // picks up everything set here, including the handwriting and slide settings.
        SogouIME.pendingRefresh = false;
        SogouIME.pendingRelayout = false;

        SettingManager.getInstance(getApplicationContext()).setHandwritingColor(0xFF000000, false);
        SettingManager.getInstance(getApplicationContext()).setHandwritingWidth(5.0F, false);
        SettingManager.getInstance(getApplicationContext()).setSlideInputEnabled(false, false);
        SettingManager.getInstance(getApplicationContext()).setSlideCandidateEnabled(false, true);

        if (SogouIME.instance != null) {
            SogouIME.instance.reloadSettings();
        }
    }

    /**
     * Resets the input dictionary sequence number when the dictionary version is 16 or above.
     */
    private void resetInputDictionary() {
        // The threshold is inclusive: version 15 changes nothing, not even the HKB summary, while
        // 16 and above reset the sequence and refresh that summary.
        if (SettingManager.getInstance(getApplicationContext()).getDictVersion() >= 16) {
            DictSequenceHelper.init(getApplicationContext());
            DictSequenceHelper.resetSequence(23);
            updateHkbSummary();
        }
    }

    private void resetCloudFlag() {
        SettingManager.getInstance(activityContext).setCloudFlag(false, false, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reads the private mFlags field by reflection. For example, flags of 0 give consume =
        // false, so super handles the key; any exception leaves consume at true. Keys other than
        // MENU always go to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // consume the menu key when the event carries FLAG_LONG_PRESS or its flags can't be read
            boolean consume = true;
            try {
                Field field = event.getClass().getDeclaredField("mFlags");
                field.setAccessible(true);
                consume = (field.getInt(event) & KeyEvent.FLAG_LONG_PRESS) != 0;
            } catch (Exception e) {
            }

            if (consume)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static void logError(String errorMessage) {
    }

    public void updateHkbSummary() {
        // A null or empty language name shows the fallback string; the null check on the screen
        // keeps this from failing after onDestroy has cleared it.
        String hkbLangName = SettingManager.getInstance(getApplicationContext()).getHkbLanguageName();
        if (hkbPageTurnScreen != null)
            hkbPageTurnScreen.setSummary(TextUtils.isEmpty(hkbLangName) ? getString(2131430209)
                    : hkbLangName);
    }

    private void requestPermission(String permission) {
        // The request code is chosen from the permission string; any other permission keeps -1.
        int requestCode = -1;
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            requestCode = REQUEST_PHONE_STATE_FOR_MARKET_UPDATE;
        } else if (Manifest.permission.READ_CONTACTS.equals(permission)) {
            requestCode = REQUEST_CONTACTS;
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            requestCode = REQUEST_STORAGE_FOR_MARKET_UPDATE;
        }

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, a non-cancelable PermissionDialog carrying the request code
            // is shown; otherwise the system dialog is requested directly. An already-granted
            // READ_PHONE_STATE matches neither branch of the granted path and does nothing.
            if (shouldShowRequestPermissionRationale(permission)) {
                permissionRequest = new PermissionDialog(
                        this, permission, requestCode);
                permissionRequest.setCancelable(false);
                permissionRequest.show();
            } else {
                requestPermissions(new String[] { permission }, requestCode);
            }
        } else {
            // Permission already granted: the contacts path starts the import (the same start, flag
            // and delayed LOAD_CONTACTS post also appear in requestContactsAccess and
            // onRequestPermissionsResult; keep all three in step), storage goes on as if just granted.
            if (requestCode == REQUEST_CONTACTS) {
                contactsHelper.start(this);
                StatisticsData.getInstance(getApplicationContext())
                        .contactsRequested = true;
                messageHandler.sendEmptyMessageDelayed(LOAD_CONTACTS, 2000L);
            } else if (requestCode == REQUEST_STORAGE_FOR_MARKET_UPDATE) {
                // Reuses the result handler with a synthetic grant, so the market update check
                // starts exactly as it would after a real grant.
                onRequestPermissionsResult(requestCode, new String[] { permission },
                        new int[] { PackageManager.PERMISSION_GRANTED });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Each case treats only grantResults[0] as the answer. A denial where
        // shouldShowRequestPermissionRationale returns false, for example after the user chose not
        // to be asked again, shows a non-cancelable PermissionDialog for that permission.
        switch (requestCode) {
            case REQUEST_CONTACTS: {
                // An empty or null result array, which the platform delivers when the request is
                // interrupted, finishes the activity.
                if (grantResults == null || grantResults.length == 0) {
                    finish();
                    break;
                }
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    contactsHelper.start(this);
                    StatisticsData.getInstance(getApplicationContext()).contactsRequested =
                            true;
                    messageHandler.sendEmptyMessageDelayed(LOAD_CONTACTS, 2000L);
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        contactsPermissionRequest = new PermissionDialog(
                                this, Manifest.permission.READ_CONTACTS);
                        contactsPermissionRequest.setCancelable(false);
                        contactsPermissionRequest.show();
                    }
                }
                break;
            }
            case REQUEST_PHONE_STATE_FOR_MARKET_UPDATE: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A phone-state grant moves the market flow on to the storage request.
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        phoneStatePermissionRequest = new PermissionDialog(
                                this, Manifest.permission.READ_PHONE_STATE);
                        phoneStatePermissionRequest.setCancelable(false);
                        phoneStatePermissionRequest.show();
                    }
                }
                break;
            }
            case REQUEST_STORAGE_FOR_MARKET_UPDATE: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The update check runs only when the market screen started the flow.
                    // pendingPermissionPreference is cleared after any storage outcome, so a
                    // denial ends the flow and the next click starts it from the beginning.
                    if (pendingPermissionPreference != null
                            && pendingPermissionPreference.equals(marketPreferenceScreen)) {
                        StatisticsData.getInstance(getApplicationContext());
                        StatisticsData.counters[6]++;
                        if (updateChecker == null) {
                            updateChecker = new UpdateChecker(this);
                        }
                        updateChecker.check();
                    }
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        storagePermissionRequest = new PermissionDialog(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        storagePermissionRequest.setCancelable(false);
                        storagePermissionRequest.show();
                    }
                }
                pendingPermissionPreference = null;
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (SettingManager.getInstance(activityContext).checkOnStop()) {
        }

        try {
            // Only the phone-state dialog is dismissed on stop; the other permission dialogs stay
            // until onDestroy, and any dismiss failure is ignored.
            if (phoneStatePermissionRequest != null) {
                phoneStatePermissionRequest.dismiss();
                phoneStatePermissionRequest = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * At each `throw rethrow(t)` site, T is inferred as RuntimeException, so no throws clause is
     * needed. The cast is unchecked and erased, so the original throwable, checked or not, is
     * thrown unchanged. The method never returns; its return type only lets callers write `throw`,
     * which tells the compiler that path ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
