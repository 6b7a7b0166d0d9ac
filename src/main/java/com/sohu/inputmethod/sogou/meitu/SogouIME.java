package com.sohu.inputmethod.sogou.meitu;

import android.inputmethodservice.InputMethodService;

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
}
