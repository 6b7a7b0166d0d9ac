package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.sogou.author.AuthorRewardActivity;

/**
 * The pay result dialog closed: the reward screen closes with no exit animation.
 */
public class PayResultDismissListener implements DialogInterface.OnDismissListener {
    private final AuthorRewardActivity mActivity;

    public PayResultDismissListener(AuthorRewardActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mActivity.finish();
        mActivity.overridePendingTransition(0, 0);
    }
}
