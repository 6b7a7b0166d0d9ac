/*
 * Runs on the main looper; for message 1, and only while the launcher is still alive, it has the
 * launcher show its confirm dialog, and it ignores every other message.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sohu.inputmethod.sogou.meitu.SogouIMELauncher;

import java.lang.ref.WeakReference;

/**
 * The launcher's handler: message 1 shows its confirm dialog.
 */
public class LauncherHandler extends Handler {
    /**
     * Weak, so queued messages do not keep a finished launcher in memory.
     */
    private final WeakReference<SogouIMELauncher> mLauncher;

    public LauncherHandler(SogouIMELauncher launcher) {
        super(Looper.getMainLooper());
        mLauncher = new WeakReference<SogouIMELauncher>(launcher);
    }

    @Override
    public void handleMessage(Message msg) {
        SogouIMELauncher launcher = mLauncher.get();
        if (launcher != null && msg.what == 1) {
            SogouIMELauncher.showDialog(launcher);
        }
    }
}
