package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * The settings screen's handler, on the main thread.
 */
public class SettingsHandler extends Handler {
    private final SogouIMESettings settings;

    public SettingsHandler(SogouIMESettings settings) {
        super(Looper.getMainLooper());
        this.settings = settings;
    }
}
