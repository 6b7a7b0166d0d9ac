package unnamed;

import com.sohu.inputmethod.sogou.author.AuthorMoreExpressionActivity;

import java.util.List;

/**
 * Load-more of the expression list, on the screen's executor: unless the server said the list
 * ends, asks for the page after the items shown, which is then appended.
 */
public class LoadMoreTask implements Runnable {
    private final AuthorMoreExpressionActivity mActivity;

    public LoadMoreTask(AuthorMoreExpressionActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        List<?> infos = AuthorMoreExpressionActivity.getExpressionInfos(mActivity);
        if (!AuthorMoreExpressionActivity.isEnd(mActivity) && infos != null) {
            AuthorMoreExpressionActivity.setStartIndex(mActivity, infos.size());
            AuthorMoreExpressionActivity.triggerRequest(mActivity);
        }
    }
}
