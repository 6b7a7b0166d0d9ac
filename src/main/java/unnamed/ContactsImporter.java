package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Imports the names of the contacts into the user dictionary, on a thread of its own. Once it has
 * ended, getImported tells how many names were new to the dictionary, -1 when the contacts could
 * not be read or the dictionary not written.
 */
public class ContactsImporter {
    /** The user dictionary's file of the contacts' names. */
    private static final String CONTACTS_FILE = "contacts.txt";

    private static ContactsImporter sInstance;

    private final Context mContext;
    private volatile boolean mRunning;
    private volatile boolean mCancelled;
    private volatile int mImported;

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

    /** Starts the import unless one runs. */
    public synchronized void start(Activity activity) {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                mImported = importNames();
                mRunning = false;
            }
        }, "ContactsImporter").start();
    }

    private int importNames() {
        List<String> names = new ArrayList<String>();
        try (Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            if (cursor == null) {
                return -1;
            }
            while (cursor.moveToNext() && !mCancelled) {
                String name = cursor.getString(0);
                if (!TextUtils.isEmpty(name)) {
                    names.add(name.trim());
                }
            }
        } catch (RuntimeException e) {
            // no permission to read the contacts, or no contacts provider
            return -1;
        }
        return mCancelled ? 0 : UserDictManager.getInstance(mContext).addWords(CONTACTS_FILE, names);
    }

    public boolean isRunning() {
        return mRunning;
    }

    public int getImported() {
        return mImported;
    }

    /** The screen has gone: an import that runs stops without writing. */
    public void release() {
        mCancelled = true;
    }
}
