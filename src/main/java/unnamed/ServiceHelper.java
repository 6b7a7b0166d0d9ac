package unnamed;

import android.content.Context;

/**
 * Helper over the app's shared services, one per application context. release lets it go once
 * neither the home screen nor the keyboard runs; the next getInstance makes a new one.
 */
public class ServiceHelper {
    private static ServiceHelper sInstance;

    private final Context mContext;

    private ServiceHelper(Context context) {
        mContext = context;
    }

    public static synchronized ServiceHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new ServiceHelper(appContext);
        }
        return sInstance;
    }

    public void release() {
        synchronized (ServiceHelper.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
