package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import com.sohu.inputmethod.sogou.R;

/**
 * The home's expression tab, with inner tabs; the home names the one to show in the extra
 * expression_selected_tab. It leaves every key to the home.
 */
public class ExpressionPage extends HomePage {
    public ExpressionPage(Activity activity, Intent intent) {
        super(activity, R.array.home_expression_tabs);
    }

    public View createView(int tab) {
        return newView(tab);
    }

    public int getSelectedTab() {
        return getCurrentTab();
    }

    public void onNewIntent(Intent intent) {
        selectTab(intent.getIntExtra("expression_selected_tab", getCurrentTab()));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
