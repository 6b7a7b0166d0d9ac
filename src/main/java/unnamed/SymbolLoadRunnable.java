package unnamed;

import com.sohu.inputmethod.sogou.author.AuthorMoreSymbolActivity;

/**
 * Refresh of the symbol list, on the screen's executor: asks for the first page again, which
 * then replaces the list.
 */
public class SymbolLoadRunnable implements Runnable {
    private final AuthorMoreSymbolActivity mActivity;

    public SymbolLoadRunnable(AuthorMoreSymbolActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        AuthorMoreSymbolActivity.setRefresh(mActivity, true);
        AuthorMoreSymbolActivity.setStartIndex(mActivity, 0);
        AuthorMoreSymbolActivity.requestMoreFor(mActivity);
    }
}
