package unnamed;

import com.sohu.inputmethod.sogou.author.AuthorMoreSymbolActivity;

/**
 * The symbol list's retry link: the same as the error page's retry.
 */
public class RetryClickListener extends ErrorRetryListener {
    public RetryClickListener(AuthorMoreSymbolActivity activity) {
        super(activity);
    }
}
