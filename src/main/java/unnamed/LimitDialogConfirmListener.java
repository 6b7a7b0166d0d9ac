package unnamed;

import android.view.View;

import com.sohu.inputmethod.sogou.author.AuthorFollowActivity;

/**
 * The button of the follow-limit dialog: closes the dialog, and its dismiss listener the screen.
 */
public class LimitDialogConfirmListener implements View.OnClickListener {
    private final AuthorFollowActivity mActivity;

    public LimitDialogConfirmListener(AuthorFollowActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        AuthorFollowActivity.getLimitDialog(mActivity).dismiss();
    }
}
