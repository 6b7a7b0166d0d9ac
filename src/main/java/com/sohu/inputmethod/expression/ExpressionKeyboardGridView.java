/*
 * Grid that passes vertical drags to its parent when that parent is an
 * ExpressionPullViewContainer, so a header above the grid can be pulled open and pushed shut.
 * onTouchEvent tracks the raw Y of each move and, when header scrolling is on, gives the delta to
 * moveContainer; if the container takes it the grid does not scroll, and on release collapseHeader
 * closes a header pulled past its rest position. The flags set through the setters are copied to
 * the container before each move or collapse, and canScroll false makes the grid swallow moves and
 * stop intercepting.
 */
package com.sohu.inputmethod.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sohu.inputmethod.ui.GridViewWithHeaderAndFooter;

public class ExpressionKeyboardGridView extends GridViewWithHeaderAndFooter {

	/**
	 * Screen Y rather than view Y, so the delta is not changed when the container shifts this
	 * view.
	 */
	private int lastTouchY;
	private boolean headerViewCanScroll;
	private boolean deleteButtonCanScroll;
	private boolean headerViewCanOverScroll = false;
	private boolean canScroll = true;
	public ExpressionKeyboardGridView(Context context) {
		super(context);
	}

	public ExpressionKeyboardGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpressionKeyboardGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res = false;
		log("============grid view  on touch event&&&&&&&&&&&&&&&&&&&&&&");
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			log("============grid view  on touch event &&&&&&&&&&&&&&&&&&&&&&down");
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive delta means the finger moved down; for example going from 300 to 312
			// gives 12.
			int delta = (int) (y - lastTouchY);
			lastTouchY = y;
			if (canScroll) {
				if (headerViewCanScroll) {
					if (moveContainer(delta)) {
						res = true;
					}
				}
			} else {
				// With scrolling off, moves are consumed without reaching the grid's own
				// scrolling.
				res = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		// CANCEL falls through to UP, so an interrupted drag still collapses the header.
		case MotionEvent.ACTION_UP:
			if (headerViewCanScroll) {
				collapseHeader();
			}
		}
		// The grid's own handling runs only when nothing above consumed the event, so a move taken
		// by the container does not also scroll the list.
		if (!res) {
			res = super.onTouchEvent(ev);
		}
		return res;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		log("============grid view  intercept touch event&&&&&&&&&&&&&&&&&&&&&&");
		boolean res = false;
		if (canScroll) {
			int y = (int) ev.getRawY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start is recorded here too, since a child may take the DOWN and this view's
				// onTouchEvent would then miss it.
				lastTouchY = y;
				break;
			}
			res = super.onInterceptTouchEvent(ev);
		}
		return res;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean res = super.dispatchTouchEvent(ev);
		return res;
	}

	public boolean moveContainer(int deltaY) {
		ExpressionPullViewContainer container = null;
		if (getParent() instanceof ExpressionPullViewContainer) {
			container = (ExpressionPullViewContainer) getParent();
		}
		if (container != null) {
			if (deltaY > 0) {	
				View topChildView = getChildAt(0);
				if (topChildView == null) {
					return false;
				}
				// A downward drag moves the container only when the first item is shown flush with
				// the top; otherwise the list scrolls.
				if (getFirstVisiblePosition() == 0
						&& topChildView.getTop() == 0) {//map to topest item
					log("====================at top move deltaY is:" + deltaY);
					container.setHeaderViewCanOverScroll(headerViewCanOverScroll);
					container.setDeleteButtonCanScroll(deleteButtonCanScroll);
					container.moveBy(deltaY);
					return true;
				}
			} else {
				// An upward drag goes to the container while some of the header still shows; for
				// example with a 200 header, a margin of -150 moves and -200 does not.
				if (container.getTopMargin() > -container.getHeaderHeight()) {
					container.setHeaderViewCanOverScroll(headerViewCanOverScroll);
					container.setDeleteButtonCanScroll(deleteButtonCanScroll);
					container.moveBy(deltaY);
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean collapseHeader() {
		ExpressionPullViewContainer container = null;
		if (getParent() instanceof ExpressionPullViewContainer) {
			container = (ExpressionPullViewContainer) getParent();
		}
		if (container != null) {
			int topMargin = container.getTopMargin();
			log("=========top margin: " + topMargin);
			// Collapses only when the margin is positive; at zero or below nothing happens and
			// false is returned.
			if (topMargin > 0) {
				container.setHeaderViewCanOverScroll(headerViewCanOverScroll);
				container.setDeleteButtonCanScroll(deleteButtonCanScroll);
				container.collapse();
				return true;
			}
		}
		return false;
	}

	public void setHeaderViewCanScroll(boolean canScroll) {
		this.headerViewCanScroll = canScroll;
	}

	public void setHeaderViewCanOverScroll(boolean overScroll) {
		this.headerViewCanOverScroll = overScroll;
	}
    
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}
	public void setDeleteButtonCanScroll(boolean deleteButtonCanScroll) {
		this.deleteButtonCanScroll = deleteButtonCanScroll;
	}
	private void log(String msg) {
	}
}
