package unnamed;

import com.sogou.pay.sdk.PayResultListener;
import com.sohu.inputmethod.sogou.author.AuthorRewardActivity;

import java.util.Map;

/**
 * Hands the pay SDK's answer (status 0 paid, 1002 cancelled, else failed) to the reward screen.
 */
public class PayCallback implements PayResultListener {
    private final AuthorRewardActivity mActivity;

    public PayCallback(AuthorRewardActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onPayResult(int status, String message, Map<String, String> data) {
        AuthorRewardActivity.deliverPayResult(mActivity, status, message, data);
    }
}
