package unnamed;

import android.widget.PopupWindow;

import com.sohu.inputmethod.sogou.author.AuthorRewardActivity;

/**
 * The reward popup closed by the user (a touch outside it, back): the screen closes. Not after a
 * reward request has finished, when the popup makes way for the pay result.
 */
public class RewardWindowDismissListener implements PopupWindow.OnDismissListener {
    private final AuthorRewardActivity mActivity;

    public RewardWindowDismissListener(AuthorRewardActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onDismiss() {
        if (AuthorRewardActivity.isNeedFinish(mActivity)) {
            mActivity.finish();
            mActivity.overridePendingTransition(0, 0);
        }
    }
}
