package unnamed;

import android.app.Activity;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Opens the dictionary sync from the settings screen once the network consent allows it.
 */
public class SyncDictClosure extends AroundClosure {
    public SyncDictClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        SogouIMESettings.openSyncDictActivity((SogouIMESettings) state[0], (Activity) state[1], (JoinPoint) state[2]);
        return null;
    }
}
