package unnamed;

import android.content.Context;

import com.sohu.inputmethod.sogou.meitu.SogouIMEHomeActivity;

import java.lang.ref.WeakReference;

/**
 * The home screen's start-up work off the main thread: sets up the storage paths, then has the
 * home show the badges stored from the last run, before the server's answer comes.
 */
public class InitTask implements Runnable {
    private final WeakReference<SogouIMEHomeActivity> mActivity;
    private final Context mContext;

    public InitTask(SogouIMEHomeActivity activity) {
        mActivity = new WeakReference<SogouIMEHomeActivity>(activity);
        mContext = activity.getApplicationContext();
    }

    @Override
    public void run() {
        StorageConfig.init(mContext);
        SogouIMEHomeActivity activity = mActivity.get();
        if (activity != null) {
            SogouIMEHomeActivity.getUiHandler(activity)
                    .sendEmptyMessage(UiHandler.MSG_REFRESH_BADGES);
        }
    }
}
