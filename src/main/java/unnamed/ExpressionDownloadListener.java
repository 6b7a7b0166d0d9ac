package unnamed;

import com.sohu.inputmethod.sogou.author.AuthorMoreExpressionActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Brings an expression download's news to its row, on the main thread: the progress, then
 * installed and the done toast (install done for an unzipped package), or back to download and
 * the failure's toast. A row that no longer downloads (stopped, or gone with a refresh) is left
 * alone.
 */
public class ExpressionDownloadListener implements DownloadListener {
    private final WeakReference<AuthorMoreExpressionActivity> mActivity;

    public ExpressionDownloadListener(AuthorMoreExpressionActivity activity) {
        mActivity = new WeakReference<AuthorMoreExpressionActivity>(activity);
    }

    @Override
    public void onProgress(String url, int progress) {
        show(url, progress, false, 0);
    }

    @Override
    public void onSuccess(String url, File saved) {
        show(url, 100, true, 0);
    }

    @Override
    public void onFail(String url, int error) {
        show(url, -1, false, error);
    }

    /** progress -1 is a failure; an error of 0 is none. */
    @SuppressWarnings("unchecked")
    private void show(final String url, final int progress, final boolean done, final int error) {
        final AuthorMoreExpressionActivity a = mActivity.get();
        if (a == null) {
            return;
        }
        AuthorMoreExpressionActivity.getHandler(a).post(() -> {
            List<ExpressionInfo> infos = AuthorMoreExpressionActivity.getExpressionInfos(a);
            int index = 0;
            while (infos != null && index < infos.size()
                    && !(infos.get(index).status == 3 && infos.get(index).url.equals(url))) {
                index++;
            }
            if (infos == null || index == infos.size()) {
                return;
            }
            ExpressionInfo info = infos.get(index);
            if (progress < 0) {
                AuthorMoreExpressionActivity.triggerDownloadReady(a, index, url);
                AuthorMoreExpressionActivity.triggerShowToast(a, error, null);
                return;
            }
            info.progress = progress;
            if (done) {
                info.status = 1;
                AuthorMoreExpressionActivity.getDownloadTasks(a).remove(url);
                AuthorMoreExpressionActivity.triggerShowToast(a, info.needUnzip ? 3 : 2, null);
            }
            AuthorMoreExpressionActivity.triggerRefreshItem(a, index);
        });
    }
}
