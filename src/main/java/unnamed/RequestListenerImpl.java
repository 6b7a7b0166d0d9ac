package unnamed;

import android.os.Handler;

import com.sohu.inputmethod.sogou.meitu.SogouIMEHomeActivity;

import java.lang.ref.WeakReference;

/**
 * The home screen's listener on request 147: once the home data are stored, the home shows the
 * new status and badges on its main thread.
 */
public class RequestListenerImpl implements ForegroundWindowListener {
    private final WeakReference<SogouIMEHomeActivity> mActivity;

    public RequestListenerImpl(SogouIMEHomeActivity activity) {
        mActivity = new WeakReference<SogouIMEHomeActivity>(activity);
    }

    @Override
    public void onWorkResult(int result) {
        final SogouIMEHomeActivity activity = mActivity.get();
        if (activity == null || result != BackgroundRequestCallback.RESULT_OK) {
            return;
        }
        Handler handler = SogouIMEHomeActivity.getUiHandler(activity);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SogouIMEHomeActivity.applyHomeStatusOf(activity, SogouIMEHomeActivity.homeStatus);
            }
        });
        handler.sendEmptyMessage(UiHandler.MSG_REFRESH_BADGES);
    }
}
