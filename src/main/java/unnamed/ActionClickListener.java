package unnamed;

import android.view.View;

import com.sohu.inputmethod.sogou.author.AuthorMoreSymbolActivity;

import java.util.List;

/**
 * The download button of a symbol row (its tag is the row's data index): downloads the package,
 * or stops its download.
 */
public class ActionClickListener implements View.OnClickListener {
    private final AuthorMoreSymbolActivity mActivity;

    public ActionClickListener(AuthorMoreSymbolActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        List<SymbolInfo> infos = AuthorMoreSymbolActivity.getSymbolInfos(mActivity);
        if (infos == null || index >= infos.size()) {
            return;
        }
        SymbolInfo info = infos.get(index);
        if (info.state == 2) {
            AuthorMoreSymbolActivity.startDownloadFor(mActivity, index, info.url);
        } else if (info.state == 3) {
            AuthorMoreSymbolActivity.resetDownloadStateFor(mActivity, index, info.url);
        }
    }
}
