package com.sohu.inputmethod.engine;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native input engine (not in the repository): it keeps the parameters it is
 * given and whether the user's own data is shut down, as the engine would hold them.
 */
public class IMEInterface {
    private static IMEInterface sInstance;

    private final Context mContext;
    private final Map<Integer, Integer> mParameters = new HashMap<Integer, Integer>();
    private boolean mShutDownUsrData;

    private IMEInterface(Context context) {
        mContext = context;
    }

    public static synchronized IMEInterface getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new IMEInterface(appContext);
        }
        return sInstance;
    }

    public void setParameter(int parameter, int value) {
        mParameters.put(parameter, value);
    }

    /** The value last set, or -1 while none is. */
    public int getParameter(int parameter) {
        Integer value = mParameters.get(parameter);
        return value == null ? -1 : value;
    }

    public boolean getShutDownUsrData() {
        return mShutDownUsrData;
    }

    public void setShutDownUsrData(boolean shutDown) {
        mShutDownUsrData = shutDown;
    }
}
