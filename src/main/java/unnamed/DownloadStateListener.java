package unnamed;

import com.sohu.inputmethod.sogou.author.AuthorMoreSymbolActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Brings a symbol download's news to its row, on the main thread: the progress, then installed
 * and the done toast, or back to download and the failure's toast. A row that no longer
 * downloads (stopped, or gone with a refresh) is left alone.
 */
public class DownloadStateListener implements DownloadListener {
    private final WeakReference<AuthorMoreSymbolActivity> mActivity;

    public DownloadStateListener(AuthorMoreSymbolActivity activity) {
        mActivity = new WeakReference<AuthorMoreSymbolActivity>(activity);
    }

    @Override
    public void onProgress(String url, int progress) {
        show(url, progress, 0);
    }

    @Override
    public void onSuccess(String url, File saved) {
        show(url, 100, 2);
    }

    @Override
    public void onFail(String url, int error) {
        show(url, -1, error);
    }

    /** progress -1 is a failure; a toast kind of 0 shows none. */
    private void show(final String url, final int progress, final int toast) {
        final AuthorMoreSymbolActivity a = mActivity.get();
        if (a == null) {
            return;
        }
        AuthorMoreSymbolActivity.getHandler(a).post(() -> {
            List<SymbolInfo> infos = AuthorMoreSymbolActivity.getSymbolInfos(a);
            int index = 0;
            while (infos != null && index < infos.size()
                    && !(infos.get(index).state == 3 && infos.get(index).url.equals(url))) {
                index++;
            }
            if (infos == null || index == infos.size()) {
                return;
            }
            if (progress < 0) {
                AuthorMoreSymbolActivity.resetDownloadStateFor(a, index, url);
            } else {
                infos.get(index).progress = progress;
                if (toast != 0) {
                    infos.get(index).state = 1;
                    AuthorMoreSymbolActivity.getDownloadTasks(a).remove(url);
                }
                AuthorMoreSymbolActivity.updateItemViewFor(a, index);
            }
            if (toast != 0) {
                AuthorMoreSymbolActivity.showToastFor(a, toast, null);
            }
        });
    }
}
