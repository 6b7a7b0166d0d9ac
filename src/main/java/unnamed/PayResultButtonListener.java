package unnamed;

import android.view.View;

import com.sohu.inputmethod.sogou.author.AuthorRewardActivity;

/**
 * The button of the pay result dialog: closes the dialog, and its dismiss listener the screen.
 */
public class PayResultButtonListener implements View.OnClickListener {
    private final AuthorRewardActivity mActivity;

    public PayResultButtonListener(AuthorRewardActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        AuthorRewardActivity.getPayResultDialog(mActivity).dismiss();
    }
}
