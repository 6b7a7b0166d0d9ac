/*
 * Finishes the activity it was built with when the view it is set on is clicked.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * A screen's back button: closes the screen.
 */
public class BackClickListener implements View.OnClickListener {
    private final Activity mActivity;

    public BackClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.finish();
    }
}
