package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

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

    // Network consent, stored by NetPermissionDialog
    private static final String NET_PERMISSION = "net_permission_granted";

    public boolean hasNetPermission() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(NET_PERMISSION, false);
    }

    public void setNetPermission(boolean granted) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean(NET_PERMISSION, granted).apply();
    }

    // Consents the permission guide records: reading the phone's state, storage and contacts
    private boolean hasConsent(String name) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(name + "_consent", false);
    }

    void recordConsent(String name) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean(name + "_consent", true).apply();
    }

    public boolean isPhoneGranted() {
        return hasConsent("phone");
    }

    public boolean isStorageGranted() {
        return hasConsent("storage");
    }

    public boolean isContactsGranted() {
        return hasConsent("contacts");
    }
}
