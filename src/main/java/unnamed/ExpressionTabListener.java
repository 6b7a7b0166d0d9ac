package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMEHomeActivity;

/**
 * The home's listener on its expression page.
 */
public class ExpressionTabListener extends HomePage.TabListener {
    public ExpressionTabListener(SogouIMEHomeActivity activity) {
        super(activity);
    }
}
