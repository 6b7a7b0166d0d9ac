package unnamed;

import android.view.View;

import com.sohu.inputmethod.sogou.author.AuthorFollowActivity;

/**
 * The cancel button of the cancel-follow dialog: closes the dialog, and its dismiss listener the
 * screen.
 */
public class FollowDialogCancelListener implements View.OnClickListener {
    private final AuthorFollowActivity mActivity;

    public FollowDialogCancelListener(AuthorFollowActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        AuthorFollowActivity.getFollowDialog(mActivity).dismiss();
    }
}
