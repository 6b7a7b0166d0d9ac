/*
 * Each message's work runs on the main thread against the settings screen, which is held weakly. A
 * message is dropped when the screen is gone or finishing. Prompts go through prompt, which
 * replaces whatever dialog the screen holds and runs its action only on OK. The contacts case
 * polls itself every 500 ms while the importer runs, then shows the count or a failure toast.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.widget.Toast;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

import java.lang.ref.WeakReference;

/**
 * The settings screen's handler, on the main thread: 1 offers to start with the phone, 2 and 3
 * ask before clearing the input history or resetting the settings, 4 shows what the contacts
 * import gave once it has ended. A prompt is the screen's one dialog; taking it up ends the
 * screen's pending action, so the action runs once however often it was posted.
 */
public class SettingsHandler extends Handler {
    private static final int AUTO_START_PROMPT = 1;
    private static final int CLEAR_HISTORY = 2;
    private static final int RESET_SETTINGS = 3;
    private static final int LOAD_CONTACTS = 4;

    /**
     * Weak, so queued messages, including the contacts poll, do not keep a closed screen alive.
     */
    private final WeakReference<SogouIMESettings> mSettings;

    public SettingsHandler(SogouIMESettings settings) {
        super(Looper.getMainLooper());
        mSettings = new WeakReference<SogouIMESettings>(settings);
    }

    @Override
    public void handleMessage(Message msg) {
        final SogouIMESettings settings = mSettings.get();
        if (settings == null || settings.isFinishing()) {
            return;
        }
        // Dropping queued copies of the same code means several posts before handling yield one
        // prompt. The LOAD_CONTACTS re-post below comes after this call, so polling still
        // continues.
        removeMessages(msg.what);
        switch (msg.what) {
            case AUTO_START_PROMPT:
                // OK enables auto start through SettingManager, then ticks the box so the screen
                // matches what was stored. Unlike cases 2 and 3, no pending action is cleared
                // here.
                prompt(settings, R.string.auto_start_title, R.string.auto_start_prompt, new Runnable() {
                    @Override
                    public void run() {
                        SettingManager.getInstance(settings).setAutoStartEnabled(true, false, true);
                        ((CheckBoxPreference) settings.findPreference(settings.getString(
                                R.string.pref_auto_start))).setChecked(true);
                    }
                });
                break;
            case CLEAR_HISTORY:
                // The pending action is cleared before the dialog appears, so it counts as taken
                // even if the user then cancels.
                SogouIMESettings.setPendingActionOf(settings, 0);
                prompt(settings, R.string.clear_history_title, R.string.clear_history_prompt, new Runnable() {
                    @Override
                    public void run() {
                        LearningDict.getInstance(settings).reset();
                        Toast.makeText(settings, R.string.clear_history_done, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case RESET_SETTINGS:
                SogouIMESettings.setPendingActionOf(settings, 0);
                prompt(settings, R.string.reset_title, R.string.reset_prompt, new Runnable() {
                    @Override
                    public void run() {
                        SogouIMESettings.resetToDefaultsOf(settings);
                        Toast.makeText(settings, R.string.reset_done, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case LOAD_CONTACTS: {
                ContactsImporter importer = ContactsImporter.getInstance(settings);
                // While the import runs, this checks again in 500 ms. The removeMessages call
                // above already cleared other queued checks, so checks do not pile up.
                if (importer.isRunning()) {
                    sendEmptyMessageDelayed(LOAD_CONTACTS, 500L);
                } else if (importer.getImported() < 0) {
                    Toast.makeText(settings, R.string.contacts_import_failed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(settings, settings.getString(R.string.contacts_imported,
                            importer.getImported()), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /** Shows the question in place of the screen's dialog; OK runs the action. */
    private static void prompt(SogouIMESettings settings, int title, int message, final Runnable action) {
        // Any dialog still showing is dismissed first, and the new one is stored as the screen's
        // dialog, so one prompt is visible at a time.
        AlertDialog dialog = SogouIMESettings.getDialogOf(settings);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        SogouIMESettings.setDialogOf(settings, new AlertDialog.Builder(settings).setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The action runs only on OK. Cancel has a null listener, so it just
                        // closes the dialog.
                        action.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show());
    }
}
