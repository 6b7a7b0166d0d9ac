/*
 * Robolectric tests of the app's custom views, drawn with native graphics. Each test builds a view
 * in a started activity and lays it out at fixed sizes. It then checks child positions, text size,
 * or single pixels of a bitmap the view draws into. The helpers give every test the same exact
 * measure, layout and drawing steps.
 */
package com.sohu.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.inputmethod.expression.ExpressionGuideView;
import com.sohu.inputmethod.platform.CustomTextView;
import com.sohu.inputmethod.settings.hotdict.AutoLineBreakView;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.animation.CandidateAnimationImageView;
import com.sohu.inputmethod.sogou.animation.KeyboardAnimationImageView;
import com.sohu.inputmethod.sogou.meitu.SogouTabSelectLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private final Context context = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Lays out at the measured height rather than the requested one, so a view that picks its own
     * height, as AutoLineBreakView does, keeps it.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    private static Bitmap draw(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private View child(int width, int height) {
        View child = new View(context);
        child.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return child;
    }

    @Test
    public void autoLineBreakViewWrapsRowsAndDropsOverflowInSingleLine() {
        AutoLineBreakView view = new AutoLineBreakView(context, 10, 10);
        View first = child(50, 20), second = child(30, 20), third = child(30, 25), fourth = child(10, 20);
        view.addView(first);
        view.addView(second);
        view.addView(third);
        view.addView(fourth);
        // The expected numbers show the two 10s acting as gaps. Second sits at 50+10=60 and ends
        // at 90. Third would end at 130, past 100, so it wraps to top 20+10=30. Fourth follows at
        // 30+10=40. The height is 30 plus the taller 25, which gives 55.
        layout(view, 100, 500);
        assertEquals(60, second.getLeft());
        assertEquals(0, third.getLeft());
        assertEquals(30, third.getTop());
        assertEquals(40, fourth.getLeft());
        assertEquals(30, fourth.getTop());
        assertEquals(55, view.getMeasuredHeight());

        view.setSingleLine(true);
        view.requestLayout();
        layout(view, 100, 500);
        // Single-line mode removes the second row's children rather than hiding them, which leaves
        // one row 20 high.
        assertEquals(2, view.getChildCount());
        assertEquals(20, view.getMeasuredHeight());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void customTextViewShrinksTextUntilItFits() {
        CustomTextView view = new CustomTextView(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "40px").build());
        view.setPadding(0, 0, 0, 0);
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
        layout(view, 200, 100);
        view.setText("WWWWWWWWWW");
        Paint paint = new Paint(view.getPaint());
        // The shrunk size is the largest that fits: the text fits in 200 px at this size but not 2
        // px larger.
        assertTrue(view.getTextSize() < 40f);
        assertTrue(paint.measureText("WWWWWWWWWW") <= 200);
        paint.setTextSize(view.getTextSize() + 2);
        assertTrue(paint.measureText("WWWWWWWWWW") > 200);

        view.setText("W");
        assertEquals(40f, view.getTextSize(), 0f);
        view.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
        // 12 is a floor: text far too wide for 200 px stops shrinking there, while a single W
        // keeps the full 40.
        assertEquals(12f, view.getTextSize(), 0f);
    }

    @Test
    public void animationImageViewsDrawTheBitmapScaledToTheSetSize() {
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        CandidateAnimationImageView candidate = new CandidateAnimationImageView(context);
        KeyboardAnimationImageView keyboard = new KeyboardAnimationImageView(context);
        // measure(0, 0) passes UNSPECIFIED specs; before a size is set, the view measures 0 wide.
        candidate.measure(0, 0);
        assertEquals(0, candidate.getMeasuredWidth());

        candidate.setWidthAndHeight(40, 20);
        keyboard.setWidthAndHeight(40, 20);
        candidate.setCurrentImage(red);
        keyboard.setCurrentImage(red);
        for (View view : new View[] {candidate, keyboard}) {
            // Makes measure run again instead of reusing the size cached from the earlier call.
            view.forceLayout();
            view.measure(0, 0);
            assertEquals(40, view.getMeasuredWidth());
            assertEquals(20, view.getMeasuredHeight());
            view.layout(0, 0, 40, 20);
            Bitmap drawn = draw(view, 50, 30);
            // The 2x2 bitmap is stretched to fill 40x20, so its last pixel (39, 19) is red, while
            // (45, 25), outside the view, stays transparent.
            assertEquals(Color.RED, drawn.getPixel(39, 19));
            assertEquals(0, drawn.getPixel(45, 25));
        }
        candidate.release();
        // After release, and after its bitmap is recycled, each view draws nothing instead of the
        // old image.
        assertEquals(0, draw(candidate, 50, 30).getPixel(10, 10));
        keyboard.setCurrentImage(red);
        red.recycle();
        assertEquals(0, draw(keyboard, 50, 30).getPixel(10, 10));
    }

    @Test
    public void expressionGuideMasksAroundTheHighlightAndClicksOnlyInside() {
        ExpressionGuideView guide = new ExpressionGuideView(context, null);
        int[] clicks = {0};
        guide.setHighLightRectClickListener(() -> clicks[0]++);
        guide.setHighLightRect(new RectF(100, 100, 200, 140));
        guide.setTextWidthAndHeight(new float[] {40, 10});
        guide.setTextPos(new float[] {0, 0});
        guide.setTextName("tip");
        guide.setTextFontSize(10);
        guide.setHighLightBgColor(0);
        guide.setHighLightTextColor(0);
        layout(guide, 300, 300);
        Bitmap drawn = draw(guide, 300, 300);
        // The mask colour covers the view outside the highlight (100,100)-(200,140); inside it, at
        // (150,120), a different colour shows.
        assertEquals(0xB2000000, drawn.getPixel(10, 200));
        assertEquals(0xFFF54076, drawn.getPixel(150, 120));

        // A click counts only when both down and up land inside the highlight; the two taps below
        // each leave one end outside, so the count stays 1.
        assertTrue(tap(guide, 150, 120, 150, 120));
        assertEquals(1, clicks[0]);
        tap(guide, 150, 120, 10, 10);
        tap(guide, 10, 10, 150, 120);
        assertEquals(1, clicks[0]);
    }

    private static boolean tap(View view, float downX, float downY, float upX, float upY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, downY, 0));
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    @Test
    public void tabSelectLineDrawsTheUnderlineAtTheSelectedPageAndOffset() {
        SogouTabSelectLine line = new SogouTabSelectLine(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.selectedLineColor, "#ff00ff00")
                .addAttribute(R.attr.selectedLineHeight, "6px")
                .addAttribute(R.attr.backgroundLineHeight, "2px").build());
        layout(line, 300, 20);
        line.setTabWidth(100);
        // With 100-wide tabs, page 1 plus offset 0.5 moves the underline half a tab past x 100, so
        // x 200 lies under it and x 100 does not.
        line.onPageScrolled(1, 0.5f, 50);
        Bitmap drawn = draw(line, 300, 20);
        int background = context.getResources().getColor(R.color.tab_select_line_background);
        assertEquals(Color.GREEN, drawn.getPixel(200, 15));
        // The 6 px underline reaches row 15 of the 20 rows; the 2 px background line at the bottom
        // shows at row 19 but not at row 15.
        assertEquals(Color.GREEN, drawn.getPixel(200, 19));
        assertEquals(background, drawn.getPixel(100, 19));
        assertEquals(0, drawn.getPixel(100, 15));

        // Page 0 with no offset moves the underline over x 50, and the colour set through
        // setSelectedUnderlineColor replaces the green.
        line.onPageSelected(0, false);
        SogouTabSelectLine.setSelectedUnderlineColor(line, Color.BLUE);
        drawn = draw(line, 300, 20);
        assertEquals(Color.BLUE, drawn.getPixel(50, 19));
        assertEquals(background, drawn.getPixel(200, 19));
        // Row 10 lies above both lines, so it stays transparent.
        assertFalse(drawn.getPixel(50, 10) != 0);
    }
}
