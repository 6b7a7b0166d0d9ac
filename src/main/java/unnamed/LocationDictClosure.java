package unnamed;

import android.app.Activity;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Opens the local words from the settings screen once the network consent allows it.
 */
public class LocationDictClosure extends AroundClosure {
    public LocationDictClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        SogouIMESettings.openHomeActivity((SogouIMESettings) state[0], (Activity) state[1], (JoinPoint) state[2]);
        return null;
    }
}
