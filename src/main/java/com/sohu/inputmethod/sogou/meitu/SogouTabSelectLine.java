/*
 * Draws a pager tab indicator: a full-width background line along the bottom edge, and over it a
 * tabWidth-wide selected segment whose left edge follows the current page plus the scroll offset.
 * TabPageListener callbacks store the position and offset and invalidate, and dispatchDraw
 * recomputes both rectangles on each pass. Colours and heights come from resources and can be
 * overridden by SogouTabSelectLine XML attributes; the selected colour can also be set through the
 * data-binding fg_color attribute.
 */
package com.sohu.inputmethod.sogou.meitu;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.sohu.inputmethod.sogou.R;

import unnamed.TabPageListener;

public class SogouTabSelectLine extends ViewGroup implements TabPageListener {


    private final int fixedTabCount = 3;
    private int backgroundLineHeight;
    private int selectedLineHeight;

    private DisplayMetrics displayMetrics;
    /**
     * Set only through setTabWidth; while it is 0 the selected segment has no width.
     */
    private int tabWidth;
    private Paint backgroundPaint;
    private Paint selectedPaint;
    private int currentPosition;
    private float positionOffset;


    public SogouTabSelectLine(Context context) {
        super(context);
        initFromAttributes(null);
    }


    public SogouTabSelectLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public SogouTabSelectLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }


    private void initFromAttributes(AttributeSet attrs) {
        setHorizontalScrollBarEnabled(false);
        displayMetrics = getContext().getResources().getDisplayMetrics();

        int selectColor = getResources().getColor(2131558749);
        int backgroundColor = getResources().getColor(2131558490);

        backgroundPaint = new Paint();
        selectedPaint = new Paint();

        // 3 density-independent pixels, truncated to int; at density 2.75 that is 8 px.
        selectedLineHeight = (int) (3 * displayMetrics.density);
        backgroundLineHeight = (int) (3 * displayMetrics.density);

        if (attrs != null) {
            // Attributes override the resource colours and the 3dp heights only when they are
            // present in XML.
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SogouTabSelectLine);
            selectColor = array.getColor(R.styleable.SogouTabSelectLine_selectedLineColor, selectColor);
            backgroundColor = array.getColor(R.styleable.SogouTabSelectLine_backgroundLineColor, backgroundColor);
            selectedLineHeight = (int) array.getDimension(R.styleable.SogouTabSelectLine_selectedLineHeight, selectedLineHeight);
            backgroundLineHeight = (int) array.getDimension(R.styleable.SogouTabSelectLine_backgroundLineHeight, backgroundLineHeight);
            // recycle returns the TypedArray after all four reads.
            array.recycle();
        }

        backgroundPaint.setColor(backgroundColor);
        selectedPaint.setColor(selectColor);

    }


    public void setSelectedUnderlineColor(int color) {
        if (selectedPaint != null) {
            selectedPaint.setColor(color);
            invalidate();
        }
    }

    @BindingAdapter({"fg_color"})
    public static void setSelectedUnderlineColor(SogouTabSelectLine view, int color) {
        view.setSelectedUnderlineColor(color);
        view.invalidate();
    }

    /**
     * Does not invalidate, so the new width appears on the next draw.
     */
    public void setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        this.currentPosition = position;
        this.positionOffset = offset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position, boolean smoothScroll) {
        this.currentPosition = position;
        // Selecting a page resets the offset so the segment snaps to the whole-tab position.
        this.positionOffset = 0f;
        invalidate();
    }

    /**
     * Children are never positioned; the view draws its lines itself.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts both lines above any children.
        super.dispatchDraw(canvas);
        int height = getHeight();


        //draw backgroundLine
        Rect backgroundRect = new Rect(0, height - backgroundLineHeight, getWidth(), height);
        canvas.drawRect(backgroundRect, backgroundPaint);

        // 按当前位置和滑动偏移计算选中条位置
        int selectedLeft = (int) (currentPosition * tabWidth + tabWidth * positionOffset);
        // Example: tabWidth 200, position 1 and offset 0.25 give a left edge of 200 + 50 = 250 and
        // a right edge of 450.
        int selectedRight = selectedLeft + tabWidth;

        // Both rects are anchored to the bottom edge; a selected height larger than the background
        // height draws above the background line.
        Rect selectedRect = new Rect(selectedLeft, height - selectedLineHeight, selectedRight, height);
        canvas.drawRect(selectedRect, selectedPaint);


    }


}
