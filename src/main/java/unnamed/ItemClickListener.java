package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.sohu.inputmethod.sogou.author.AuthorMoreExpressionActivity;
import com.sohu.inputmethod.sogou.author.AuthorMoreSymbolActivity;

/**
 * A tap on a row of the author lists is a tap on the row's download button, while the button
 * takes taps (an installed package's does not).
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    public ItemClickListener(AuthorMoreSymbolActivity activity) {
    }

    public ItemClickListener(AuthorMoreExpressionActivity activity) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object holder = view.getTag();
        View button = holder instanceof SymbolViewHolder ? ((SymbolViewHolder) holder).action
                : holder instanceof ViewHolder ? ((ViewHolder) holder).actionButton : null;
        if (button != null && button.isClickable()) {
            button.performClick();
        }
    }
}
