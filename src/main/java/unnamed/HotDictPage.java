package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sohu.inputmethod.sogou.R;

/**
 * The home's hot-dictionary tab, with inner tabs; the home names the one to show in the extra
 * hotdict_tab_index.
 */
public class HotDictPage extends HomePage {
    public HotDictPage(Activity activity, Intent intent) {
        super(activity, R.array.home_hotdict_tabs);
    }

    public View createView(int tab, Intent intent) {
        return newView(tab);
    }

    public int getCurrentTabIndex() {
        return getCurrentTab();
    }

    public void onNewIntent(Intent intent) {
        selectTab(intent.getIntExtra("hotdict_tab_index", getCurrentTab()));
    }

    public void refresh() {
    }

    public void updateStatus() {
    }

    public void onUserLeaveHint() {
    }

    public void stop(boolean activityStopping) {
        stop();
    }

    public void destroy(boolean activityDestroying) {
        destroy();
    }
}
