package unnamed;

import android.view.View;

import com.sohu.inputmethod.sogou.author.AuthorMoreExpressionActivity;
import com.sohu.inputmethod.sogou.author.AuthorMoreSymbolActivity;

/**
 * The error page's retry link of the author lists: shows the loading view and loads the list
 * again from its start.
 */
public class ErrorRetryListener implements View.OnClickListener {
    private final AuthorMoreSymbolActivity mSymbols;
    private final AuthorMoreExpressionActivity mExpressions;

    public ErrorRetryListener(AuthorMoreSymbolActivity activity) {
        mSymbols = activity;
        mExpressions = null;
    }

    public ErrorRetryListener(AuthorMoreExpressionActivity activity) {
        mSymbols = null;
        mExpressions = activity;
    }

    @Override
    public void onClick(View v) {
        if (mSymbols != null) {
            AuthorMoreSymbolActivity.showLoadingFor(mSymbols);
            mSymbols.onRefresh();
        } else {
            AuthorMoreExpressionActivity.triggerShowLoading(mExpressions);
            mExpressions.onRefresh();
        }
    }
}
