/*
 * Turns each message for the symbol list screen into a call on that screen, on the main thread. It
 * reaches the screen through a weak reference, so once the screen is gone, messages are dropped. A
 * failed request and an arrived page both first stop the list's refresh and load-more spinners.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sohu.inputmethod.sogou.author.AuthorMoreListView;
import com.sohu.inputmethod.sogou.author.AuthorMoreSymbolActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The symbol list screen's messages, on the main thread: 2 a request failed (arg1 its result),
 * 6 redraw a row (arg1 its data index), 7 refresh, 8 load more, 10 a page arrived, 11 a toast
 * (arg1 its kind, obj a name).
 */
public class MessageHandler extends Handler {
    private final WeakReference<AuthorMoreSymbolActivity> mActivity;

    public MessageHandler(AuthorMoreSymbolActivity activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<AuthorMoreSymbolActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        AuthorMoreSymbolActivity a = mActivity.get();
        if (a == null) {
            return;
        }
        // Both are read once per message, so case 10 tests infos as they were before the page was
        // parsed.
        AuthorMoreListView listView = AuthorMoreSymbolActivity.getListView(a);
        List<SymbolInfo> infos = AuthorMoreSymbolActivity.getSymbolInfos(a);
        switch (msg.what) {
            case 2:
                listView.stopRefresh();
                listView.stopLoadMore();
                // The error state only replaces an empty screen; rows already listed stay in place
                // after a failure.
                if (infos == null || infos.isEmpty()) {
                    AuthorMoreSymbolActivity.showErrorStateFor(a, msg.arg1);
                }
                break;
            case 6:
                AuthorMoreSymbolActivity.updateItemViewFor(a, msg.arg1);
                break;
            case 7:
                AuthorMoreSymbolActivity.loadSymbolsFor(a);
                break;
            case 8:
                AuthorMoreSymbolActivity.cleanCacheFor(a);
                break;
            case 10:
                listView.stopRefresh();
                listView.stopLoadMore();
                // A page that parses shows the list and allows pulling for more unless the server
                // marked the end. A page that does not parse shows error 0, but only over an empty
                // list.
                if (AuthorMoreSymbolActivity.parseSymbolInfosFor(a)) {
                    AuthorMoreSymbolActivity.showListFor(a);
                    listView.setPullLoadEnable(!AuthorMoreSymbolActivity.isEnd(a));
                } else if (infos == null || infos.isEmpty()) {
                    AuthorMoreSymbolActivity.showErrorStateFor(a, 0);
                }
                break;
            case 11:
                AuthorMoreSymbolActivity.showToastFor(a, msg.arg1, (String) msg.obj);
                break;
            default:
                break;
        }
    }
}
