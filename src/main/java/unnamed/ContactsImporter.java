package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Imports the names of the contacts into the user dictionary.
 */
public class ContactsImporter {
    private static ContactsImporter sInstance;

    private final Context mContext;

    private ContactsImporter(Context context) {
        mContext = context;
    }

    public static synchronized ContactsImporter getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new ContactsImporter(appContext);
        }
        return sInstance;
    }

    public void start(Activity activity) {
    }

    public void release() {
    }
}
