package com.sohu.inputmethod.sogou.author;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.inputmethod.sogou.R;

import unnamed.PullRefreshListener;

/**
 * The author pages' list: one header that opens as the list is pulled down from its top (released
 * far enough, it asks its listener to refresh) and one footer that asks to load more when it
 * scrolls into view. The list's positions therefore run one ahead of its adapter's.
 */
public class AuthorMoreListView extends ListView implements AbsListView.OnScrollListener {
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mRefreshHeight;
    private PullRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mLoadEnabled = true;
    private float mLastY = -1;

    public AuthorMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // A list measures a row of height 0 as high as its content: the header's text sits in a
        // box that the list measures, and the text's own height is the header's.
        LinearLayout header = new LinearLayout(context);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        header.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setMinHeight(mRefreshHeight);
        mFooter.setText(R.string.author_list_loading);
        addFooterView(mFooter, null, false);
        setOnScrollListener(this);
    }

    public void setXListViewListener(PullRefreshListener listener) {
        mListener = listener;
    }

    /** Closes the header after a refresh. */
    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    /** Lets the footer ask for more again. */
    public void stopLoadMore() {
        mLoading = false;
    }

    /** Whether the footer asks for more; when not, it says there is no more. */
    public void setPullLoadEnable(boolean enable) {
        mLoadEnabled = enable;
        mFooter.setText(enable ? R.string.author_list_loading : R.string.author_list_no_more);
    }

    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = Math.max(0, height);
        mHeader.setText(mRefreshing ? R.string.author_list_refreshing
                : height >= mRefreshHeight ? R.string.author_list_release : R.string.author_list_pull);
        mHeader.requestLayout();
        setSelection(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = mHeader.getLayoutParams().height;
        if (mLastY == -1) {
            mLastY = event.getRawY();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - mLastY;
                mLastY = event.getRawY();
                // at the top: the header shows, or the first row is at the top under the closed one
                boolean atTop = getFirstVisiblePosition() <= 1 && getChildCount() > 0
                        && getChildAt(0).getTop() >= 0;
                if (!mRefreshing && atTop && (height > 0 || dy > 0)) {
                    setHeaderHeight(height + (int) (dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mRefreshing && height >= mRefreshHeight && mListener != null) {
                    mRefreshing = true;
                    setHeaderHeight(mRefreshHeight);
                    mListener.onRefresh();
                } else if (!mRefreshing) {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        boolean hasItems = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        if (mLoadEnabled && !mLoading && hasItems && mListener != null
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
