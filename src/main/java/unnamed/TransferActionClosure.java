package unnamed;

import android.app.Activity;

import com.sohu.inputmethod.sogou.meitu.SogouIMELauncher;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the original body of SogouIMELauncher.doTransferAction: its state is the launcher, the
 * activity argument and the join point.
 */
public class TransferActionClosure extends AroundClosure {
    public TransferActionClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        SogouIMELauncher.doTransferActionBody((SogouIMELauncher) state[0], (Activity) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
