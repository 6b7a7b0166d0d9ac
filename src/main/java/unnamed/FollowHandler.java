package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sohu.inputmethod.sogou.author.AuthorFollowActivity;

import java.lang.ref.WeakReference;

/**
 * Brings the outcome of a follow or cancel-follow call (message 111, the outcome in arg1) to the
 * screen on the main thread.
 */
public class FollowHandler extends Handler {
    private final WeakReference<AuthorFollowActivity> mActivity;

    public FollowHandler(AuthorFollowActivity activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<AuthorFollowActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        AuthorFollowActivity activity = mActivity.get();
        if (activity != null && msg.what == 111) {
            AuthorFollowActivity.finishWithResult(activity, msg.arg1);
        }
    }
}
