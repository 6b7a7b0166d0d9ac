/*
 * A main-thread handler that holds the launcher weakly; on message 1 it asks the launcher to show
 * its dialog. It ignores other codes, and ignores messages once the launcher has been collected.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettingsLauncher;

import java.lang.ref.WeakReference;

/**
 * The settings launcher's handler: message 1 shows its dialog of the changed version.
 */
public class SettingsLauncherHandler extends Handler {
    private final WeakReference<SogouIMESettingsLauncher> mLauncher;

    public SettingsLauncherHandler(SogouIMESettingsLauncher launcher) {
        super(Looper.getMainLooper());
        // The weak reference lets the launcher be collected while messages are still queued.
        mLauncher = new WeakReference<SogouIMESettingsLauncher>(launcher);
    }

    @Override
    public void handleMessage(Message msg) {
        SogouIMESettingsLauncher launcher = mLauncher.get();
        if (launcher != null && msg.what == 1) {
            SogouIMESettingsLauncher.showDialog(launcher);
        }
    }
}
