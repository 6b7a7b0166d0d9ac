package com.sohu.inputmethod.sogou.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The home screen's page area: it shows the page of the current tab (1 to 4), one at a time, as
 * the activity builds it. The current item is 0 until a tab is set; another number shows nothing.
 */
public class EntrancePageContainer extends FrameLayout {
    private HomeBaseActivity mActivity;
    private int mCurrentItem;

    public EntrancePageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(HomeBaseActivity activity) {
        mActivity = activity;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        removeAllViews();
        View page = null;
        switch (item) {
            case 1:
                page = mActivity.getHotDictPageView();
                break;
            case 2:
                page = mActivity.getSecondPageView();
                break;
            case 3:
                page = mActivity.getThirdPageView();
                break;
            case 4:
                page = mActivity.getToolsPageView();
                break;
        }
        if (page != null) {
            addView(page);
        }
    }
}
