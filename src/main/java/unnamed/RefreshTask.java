package unnamed;

import com.sohu.inputmethod.sogou.author.AuthorMoreExpressionActivity;

/**
 * Refresh of the expression list, on the screen's executor: asks for the first page again, which
 * then replaces the list.
 */
public class RefreshTask implements Runnable {
    private final AuthorMoreExpressionActivity mActivity;

    public RefreshTask(AuthorMoreExpressionActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        AuthorMoreExpressionActivity.setRefresh(mActivity, true);
        AuthorMoreExpressionActivity.setStartIndex(mActivity, 0);
        AuthorMoreExpressionActivity.triggerRequest(mActivity);
    }
}
