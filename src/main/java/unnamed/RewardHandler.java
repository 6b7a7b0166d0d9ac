package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sohu.inputmethod.sogou.author.AuthorRewardActivity;

import java.lang.ref.WeakReference;

/**
 * Runs the reward screen's steps on the main thread: 0 pay, 1 the pay result dialog (arg1: 0 paid,
 * else failed), 2 the status toast (arg1: the code), 3 send the reward request, 4 show the reward
 * popup, 5 close the screen if it needs closing, 6 sign in again.
 */
public class RewardHandler extends Handler {
    private final WeakReference<AuthorRewardActivity> mActivity;

    public RewardHandler(AuthorRewardActivity activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<AuthorRewardActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        AuthorRewardActivity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                AuthorRewardActivity.startPay(activity);
                break;
            case 1:
                AuthorRewardActivity.showPayResult(activity, msg.arg1);
                break;
            case 2:
                AuthorRewardActivity.showStatus(activity, msg.arg1);
                break;
            case 3:
                AuthorRewardActivity.requestReward(activity);
                break;
            case 4:
                AuthorRewardActivity.openRewardWindow(activity);
                break;
            case 5:
                if (AuthorRewardActivity.isNeedFinish(activity)) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
                break;
            case 6:
                AuthorRewardActivity.gotoLogin(activity);
                break;
            default:
                break;
        }
    }
}
