package unnamed;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * The home's clipboard tab. It leaves every key to the home.
 */
public class ClipboardPage extends HomePage {
    public ClipboardPage(Activity activity) {
        super(activity, 0);
    }

    public View createView() {
        return newView(0);
    }

    public void refresh() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
