package com.sohu.inputmethod.sogou.meitu;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

import com.sohu.inputmethod.settings.SettingManager;

/**
 * The input-method service, the keyboard. instance is the running service, null while none runs.
 */
public class SogouIME extends InputMethodService {
    public static SogouIME instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * The home screen came to the front: the keyboard's window goes down.
     */
    public void onHomeResumed() {
        requestHideSelf(0);
    }

    // Settings. The keyboard's view is not in the repository: what the settings change is kept
    // here, and a change asks for the candidates or the keys to be built again when they next show.
    /** Cloud (online) input on. */
    public static boolean onlineMode;
    public static boolean pendingRefresh;
    public static boolean pendingRelayout;

    private boolean restrictedMode;
    int soundVolume = SettingManager.defaultSoundLevel;
    int vibrationLevel;

    /** An editor that asks not to learn from what is typed (incognito) restricts the keyboard. */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        restrictedMode = (attribute.imeOptions & EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0;
    }

    /** No prediction and no voice input while the editor restricts the keyboard. */
    public boolean isRestrictedMode() {
        return restrictedMode;
    }

    public void refreshCandidates(boolean rebuild) {
        pendingRefresh |= rebuild;
    }

    public void switchKeyboard(boolean relayout) {
        pendingRelayout |= relayout;
    }

    public void setSoundVolume(int volume) {
        soundVolume = volume;
    }

    public void setVibrationLevel(int level) {
        vibrationLevel = level;
    }

    /** The settings were reset: everything is built again. */
    public void reloadSettings() {
        refreshCandidates(true);
        switchKeyboard(true);
    }
}
