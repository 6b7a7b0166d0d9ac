package unnamed;

import android.app.Activity;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the settings screen's update check once the network consent allows it.
 */
public class SoftwareUpdateClosure extends AroundClosure {
    public SoftwareUpdateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        SogouIMESettings.startNetworkTask((SogouIMESettings) state[0], (Activity) state[1], (JoinPoint) state[2]);
        return null;
    }
}
