package unnamed;

import android.view.View;

import com.sohu.inputmethod.sogou.author.AuthorFollowActivity;

/**
 * The confirm button of the cancel-follow dialog: closes the dialog without closing the screen,
 * which waits for the cancel-follow call it sends.
 */
public class FollowDialogConfirmListener implements View.OnClickListener {
    private final AuthorFollowActivity mActivity;

    public FollowDialogConfirmListener(AuthorFollowActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        AppDialog dialog = AuthorFollowActivity.getFollowDialog(mActivity);
        dialog.setOnDismissListener(null);
        dialog.dismiss();
        AuthorFollowActivity.requestCancelFollow(mActivity);
    }
}
