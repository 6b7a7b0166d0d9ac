/*
 * Places children left to right and wraps them onto new rows once they no longer fit the width.
 * onMeasure computes each child's rectangle and stores it in childBounds, and onLayout then places
 * children from that map, so measuring must come before layout. With singleLine set, children that
 * would wrap are removed instead.
 */
package com.sohu.inputmethod.settings.hotdict;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import unnamed.ChildBounds;
import unnamed.LineSpacingDefaults;

public class AutoLineBreakView extends RelativeLayout {

	/**
	 * Rectangles computed by onMeasure, keyed by child; a child with no entry is not laid out.
	 */
	private Map<View, ChildBounds> childBounds = new HashMap<View, ChildBounds>();

	private int verticalSpacing = LineSpacingDefaults.VERTICAL_SPACING;
	private int horizontalSpacing = LineSpacingDefaults.HORIZONTAL_SPACING;
	
	private boolean singleLine = false;

	public AutoLineBreakView(Context context) {
		super(context);
	}

	public AutoLineBreakView(Context context, int height, int width) {
		super(context);
		verticalSpacing = height;
		horizontalSpacing = width;
	}

	public AutoLineBreakView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			ChildBounds cb = childBounds.get(child);
			if (cb == null)
				continue;
			child.layout(cb.left, cb.top, cb.right, cb.bottom);
		}
	}

	/**
	 * Sums the widths of the index children just before fromIndex, each followed by
	 * horizontalSpacing. Example: index 2, fromIndex 5 gives width(4) + spacing + width(3) +
	 * spacing.
	 */
	public int getChildLeft(int index, int fromIndex) {
		return index > 0 ? (getChildLeft(index - 1, fromIndex - 1)
				+ getChildAt(fromIndex - 1).getMeasuredWidth() + horizontalSpacing)
				: 0;
	}

	/**
	 * 支持不支持多行，默认多行显示（指定为true，就单行显示）
	 */
	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure measures the children, and the widths and heights read below depend on
		// it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int childCount = getChildCount();
		int tagLeft = 0, tagTop = 0, right = 0, bottom = 0, maxBottom = 0;
		int layer = 0; // 当前行第一个子视图的下标

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			tagLeft = getChildLeft(i - layer, i);
			right = tagLeft + child.getMeasuredWidth();
			// A child whose right edge exactly equals the width also wraps.
			if (right >= measuredWidth) {
				if(singleLine) {
					// removeViewAt(i) shifts the later children down, so repeating it at the same
					// index removes child i and every child after it.
					for(int j=i,count=getChildCount();j<count;j++)
						removeViewAt(i);
					break;
				}
				tagLeft = 0;
				right = tagLeft + child.getMeasuredWidth();
				layer = i;
				// The next row starts below the tallest child of the rows above.
				tagTop = maxBottom + verticalSpacing;
			}
			bottom = tagTop + child.getMeasuredHeight();
			maxBottom = Math.max(maxBottom, bottom);
			ChildBounds cb = childBounds == null ? null : childBounds.get(child);
			if (cb == null)
				cb = new ChildBounds(this, null);
			cb.left = tagLeft;
			cb.top = tagTop;
			cb.right = right;
			cb.bottom = bottom;
			childBounds.put(child, cb);
		}
		// The height is the bottom of the tallest child of the last row, so it is 0 with no children.
		setMeasuredDimension(measuredWidth, maxBottom);
	}
}
