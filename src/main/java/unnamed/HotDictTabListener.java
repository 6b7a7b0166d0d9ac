package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMEHomeActivity;

/**
 * The home's listener on its hot-dictionary page.
 */
public class HotDictTabListener extends HomePage.TabListener {
    public HotDictTabListener(SogouIMEHomeActivity activity) {
        super(activity);
    }
}
