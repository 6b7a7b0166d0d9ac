package com.sohu.inputmethod.sogou.home;

import android.app.Activity;
import android.view.View;

/**
 * Base of the home screen: the views of its four tab pages, which EntrancePageContainer shows.
 */
public abstract class HomeBaseActivity extends Activity {
    public abstract View getHotDictPageView();

    public abstract View getSecondPageView();

    public abstract View getThirdPageView();

    public abstract View getToolsPageView();
}
