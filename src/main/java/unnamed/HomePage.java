package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMEHomeActivity;

import java.lang.ref.WeakReference;

/**
 * What the four pages of the home screen share. A page builds a new view each time the home asks
 * for one. A page with inner tabs shows them in a row (id home_inner_tabs) with one selected, and
 * tells its listener when the user picks another. The home's calls that a page has nothing to do
 * for are left empty.
 */
public abstract class HomePage {
    /**
     * The home's listener on a page with inner tabs: hands the picked inner tab to the home.
     */
    public static class TabListener {
        private final WeakReference<SogouIMEHomeActivity> mActivity;

        protected TabListener(SogouIMEHomeActivity activity) {
            mActivity = new WeakReference<SogouIMEHomeActivity>(activity);
        }

        void onTabSelected(int tab) {
            SogouIMEHomeActivity activity = mActivity.get();
            if (activity != null) {
                SogouIMEHomeActivity.dispatchTabIndex(activity, tab);
            }
        }
    }

    protected final Activity mActivity;
    private final int mTabNamesId;
    private TabListener mListener;
    private LinearLayout mTabBar;
    private int mCurrentTab;

    /**
     * @param tabNamesId the string array of the inner tabs' names, or 0 for a page without
     */
    protected HomePage(Activity activity, int tabNamesId) {
        mActivity = activity;
        mTabNamesId = tabNamesId;
    }

    public void setListener(TabListener listener) {
        mListener = listener;
    }

    /**
     * A new view of the page, with the given inner tab selected.
     */
    protected View newView(int tab) {
        LinearLayout view = new LinearLayout(mActivity);
        view.setOrientation(LinearLayout.VERTICAL);
        if (mTabNamesId != 0) {
            mTabBar = new LinearLayout(mActivity);
            mTabBar.setId(R.id.home_inner_tabs);
            String[] names = mActivity.getResources().getStringArray(mTabNamesId);
            for (int i = 0; i < names.length; i++) {
                final int index = i;
                TextView label = new TextView(mActivity);
                label.setText(names[i]);
                label.setGravity(Gravity.CENTER);
                label.setPadding(0, 24, 0, 24);
                label.setTextColor(mActivity.getResources()
                        .getColorStateList(R.color.home_tab_label));
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(index);
                        if (mListener != null) {
                            mListener.onTabSelected(index);
                        }
                    }
                });
                mTabBar.addView(label, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            view.addView(mTabBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        selectTab(tab);
        return view;
    }

    protected void selectTab(int tab) {
        mCurrentTab = tab;
        if (mTabBar != null) {
            for (int i = 0; i < mTabBar.getChildCount(); i++) {
                mTabBar.getChildAt(i).setSelected(i == tab);
            }
        }
    }

    protected int getCurrentTab() {
        return mCurrentTab;
    }

    public void stop() {
    }

    /**
     * Lets go of the view and the listener.
     */
    public void destroy() {
        mTabBar = null;
        mListener = null;
    }

    public void onPause() {
    }

    public void onShown() {
    }

    public void onTabReselected() {
    }
}
