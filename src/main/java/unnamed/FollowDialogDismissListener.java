package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.sohu.inputmethod.sogou.author.AuthorFollowActivity;

/**
 * A dialog of the follow screen closed with no call to make: the screen closes with
 * RESULT_CANCELED and no exit animation.
 */
public class FollowDialogDismissListener implements DialogInterface.OnDismissListener {
    private final AuthorFollowActivity mActivity;

    public FollowDialogDismissListener(AuthorFollowActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mActivity.setResult(Activity.RESULT_CANCELED);
        mActivity.finish();
        mActivity.overridePendingTransition(0, 0);
    }
}
