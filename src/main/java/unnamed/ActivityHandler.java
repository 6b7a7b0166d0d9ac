/*
 * Delivers the expression list screen's messages on the main thread to static hooks of
 * AuthorMoreExpressionActivity, holding the screen only weakly. Messages 2 and 10 both close the
 * list's refresh header and let its footer ask for more again, whether the request was a refresh
 * or a load-more. Each shows the error page only when the screen has no rows yet, so a failed
 * later page leaves the rows already shown.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sohu.inputmethod.sogou.author.AuthorMoreListView;
import com.sohu.inputmethod.sogou.author.AuthorMoreExpressionActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The expression list screen's messages, on the main thread: 2 a request failed (arg1 its result),
 * 6 redraw a row (arg1 its data index), 7 refresh, 8 load more, 10 a page arrived, 11 a toast
 * (arg1 its kind, obj a name).
 */
public class ActivityHandler extends Handler {
    /**
     * Weak, so a message still queued after the screen is gone does not keep the activity alive;
     * handleMessage then drops it.
     */
    private final WeakReference<AuthorMoreExpressionActivity> mActivity;

    public ActivityHandler(AuthorMoreExpressionActivity activity) {
        // The main looper runs every message on the UI thread, whichever thread created the
        // handler, since the hooks touch views.
        super(Looper.getMainLooper());
        mActivity = new WeakReference<AuthorMoreExpressionActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        AuthorMoreExpressionActivity a = mActivity.get();
        if (a == null) {
            return;
        }
        AuthorMoreListView listView = AuthorMoreExpressionActivity.getListView(a);
        List<ExpressionInfo> infos = AuthorMoreExpressionActivity.getExpressionInfos(a);
        switch (msg.what) {
            case 2:
                // Either request may have been in flight, so both the header and the footer are
                // reset.
                listView.stopRefresh();
                listView.stopLoadMore();
                if (infos == null || infos.isEmpty()) {
                    AuthorMoreExpressionActivity.triggerShowErrorPage(a, msg.arg1);
                }
                break;
            case 6:
                AuthorMoreExpressionActivity.triggerRefreshItem(a, msg.arg1);
                break;
            case 7:
                AuthorMoreExpressionActivity.triggerRefreshTask(a);
                break;
            case 8:
                AuthorMoreExpressionActivity.triggerLoadMore(a);
                break;
            case 10:
                listView.stopRefresh();
                listView.stopLoadMore();
                // The footer shows the no-more text once isEnd reports the last page; otherwise it
                // may ask again.
                if (AuthorMoreExpressionActivity.triggerParseExpressionInfos(a)) {
                    AuthorMoreExpressionActivity.triggerShowListView(a);
                    listView.setPullLoadEnable(!AuthorMoreExpressionActivity.isEnd(a));
                } else if (infos == null || infos.isEmpty()) {
                    AuthorMoreExpressionActivity.triggerShowErrorPage(a, 0);
                }
                break;
            case 11:
                AuthorMoreExpressionActivity.triggerShowToast(a, msg.arg1, (String) msg.obj);
                break;
            default:
                break;
        }
    }
}
