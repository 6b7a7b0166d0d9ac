package unnamed;

import com.sohu.inputmethod.sogou.author.AuthorMoreSymbolActivity;

import java.util.List;

/**
 * Load-more of the symbol list, on the screen's executor: unless the server said the list ends,
 * asks for the page after the items shown, which is then appended.
 */
public class SymbolCleanRunnable implements Runnable {
    private final AuthorMoreSymbolActivity mActivity;

    public SymbolCleanRunnable(AuthorMoreSymbolActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        List<SymbolInfo> infos = AuthorMoreSymbolActivity.getSymbolInfos(mActivity);
        if (!AuthorMoreSymbolActivity.isEnd(mActivity) && infos != null) {
            AuthorMoreSymbolActivity.setStartIndex(mActivity, infos.size());
            AuthorMoreSymbolActivity.requestMoreFor(mActivity);
        }
    }
}
