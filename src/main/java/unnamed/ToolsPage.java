/*
 * Home tools tab that builds its view through HomePage.newView(0); it ignores the constructor's
 * intent, createView's intent and activity results.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The home's tools tab.
 */
public class ToolsPage extends HomePage {
    public ToolsPage(Activity activity, Intent intent) {
        super(activity, 0);
    }

    public View createView(Intent intent) {
        return newView(0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
