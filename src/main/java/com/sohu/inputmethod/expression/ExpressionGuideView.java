/*
 * Draws a guide overlay: a dark layer over the whole view with a pill-shaped patch centred in the
 * highlight rectangle and a label drawn on it, and reports taps that both start and end inside
 * that rectangle. Callers set the rectangle, colours, label text, font size, label size and label
 * position through the setters; drawHighLight reads textWidthAndHeight, textPos and textName
 * directly, so they must be set before the view is first drawn while visible. The overlay is
 * painted into a cached bitmap, reused across draws, and copied onto the canvas before the child
 * views are drawn.
 */
package com.sohu.inputmethod.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import unnamed.ColorAdjuster;
import unnamed.HighLightClickListener;

public class ExpressionGuideView extends RelativeLayout {
   
	private RectF highLightRect;
	private RectF tempRect;
	private Paint maskPaint;
	private PorterDuffXfermode clearXfermode;
	private Paint textPaint;
	Context context;
	/**
	 * Whether the last ACTION_DOWN landed in the highlight rectangle; a click needs both the down
	 * and the up inside it.
	 */
	private boolean pressedInRect;
	private int highLightBgColor;
	private int highLightTextColor;
	private HighLightClickListener highLightClickListener;
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private float textWidthAndHeight[];
	private float textFontSize;
	private float textPos[];
	private String textName;
	public ExpressionGuideView(Context context, AttributeSet set) {
		super(context,set);
		this.context = context;
		initPaints();
		
	}
	
	public void initPaints() {
		clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		
		highLightRect = new RectF();
		tempRect = new RectF();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean clickedInRect = isInHighLightRect(event.getX(),event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedInRect = clickedInRect;
			break;
		case MotionEvent.ACTION_UP:
			if (pressedInRect) {
				if (clickedInRect && highLightClickListener!= null) {
					highLightClickListener.onClick();
				}
			}
			invalidate();
			break;
		default:
			break;
		}
		// Every gesture that reaches this method is consumed, so it does not go back up to the
		// parent's onTouchEvent.
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The overlay is drawn before the children, so child views are painted on top of it.
		if (getVisibility() == View.VISIBLE) {
		    drawHighLight(canvas);
		}
		super.dispatchDraw(canvas);
	}
	
	/**
	 * 设置高亮显示区域
	 */
	public void setHighLightRect(RectF rect) {
		log("high light padding :" + context.getResources().getDisplayMetrics().density * 1f);
		// The values are copied into the existing RectF, so later changes to the caller's object
		// do not move the highlight.
		highLightRect.set(rect);
		invalidate();
	}
	
	/**
	 * 设置 引导文字 width 和 height 
	 */
	public void setTextWidthAndHeight(float[] wh) {
		// Index 0 is the label width and index 1 its height, both used to size the pill; the
		// caller's array is kept as is.
		textWidthAndHeight = wh;
	}
	
	/**
	 * 设置引导 文字 pos
	 */
	public void setTextPos(float[] pos) {
		// Index 0 and 1 are the x and baseline y handed straight to drawText.
		this.textPos = pos;
	}
	
	/**
	 * 设置引导文字名
	 */
	public void setTextName(String name) {
		this.textName = name;
	}
	/**
	 * 设置引导文字 字体大小
	 * @param fontSize
	 */
	public void setTextFontSize(float fontSize) {
		this.textFontSize = fontSize;
	}
	
	/**
	 * 设置高亮区域的文字颜色
	 */
	public void setHighLightTextColor(int textColor) {
		// 0 is treated as unset and falls back to white.
		if (textColor == 0) {
			highLightTextColor = ColorAdjuster.adjust(Color.WHITE);
		}else {
		    highLightTextColor = ColorAdjuster.adjust(textColor);
		}
	}
	
	/**
	 * 设置高亮显示区域的背景颜色
	 */
	public void setHighLightBgColor(int bgColor) {
		// 0 is treated as unset and falls back to a fixed default colour.
		if (bgColor == 0) {
			highLightBgColor = ColorAdjuster.adjust(-704394);
		}else {
			highLightBgColor = ColorAdjuster.adjust(bgColor);
		}
	}
	
	public void setHighLightRectClickListener(HighLightClickListener listener) {
		this.highLightClickListener = listener;
	}
	
	private boolean isInHighLightRect(float x, float y) {
		boolean res = false;
		if (highLightRect != null) {
			res = highLightRect.contains(x, y);
		}
		return res;
	}
	
	private void drawHighLight(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		log("+++++++++++++++++++++measure width:" + width + "  measure height:" + height);
		// The bitmap is created at the current measured size and reused; it is rebuilt when null,
		// recycled or of another size.
		if (cacheBitmap == null || cacheBitmap.isRecycled()
				|| cacheBitmap.getWidth() != width || cacheBitmap.getHeight() != height) {
			cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
		}
		// Clearing first keeps the previous frame's pill from showing through the new mask.
		cacheBitmap.eraseColor(Color.TRANSPARENT);
		
		
		cacheCanvas.drawColor(0xb2000000);
		
		float highLightWidth = highLightRect.right - highLightRect.left;
		float highLightHeight = highLightRect.bottom - highLightRect.top;
		float wfactor = 20f;
		float hfactor = 8f;
		// Pads the label size by 20 dp across and 8 dp down; for example a 100 by 30 px label at
		// density 2 gives a 140 by 46 pill.
		float rectWidth = textWidthAndHeight[0]+wfactor*context.getResources().getDisplayMetrics().density;
		float rectHeight = textWidthAndHeight[1]+hfactor * context.getResources().getDisplayMetrics().density;

		float adjustedW = rectWidth;
		// 按比例缩小文字背景，直到放得进高亮区域
		while (adjustedW > highLightWidth || rectHeight >highLightHeight) {
			adjustedW -= 2*context.getResources().getDisplayMetrics().density;
			rectHeight = 1.0f *rectHeight/rectWidth *adjustedW;
			rectWidth = adjustedW;
		}
		
		
		maskPaint.setColor(highLightBgColor);
		maskPaint.setAntiAlias(true);

		// The radius is half the pill height, so the two end circles plus the rectangle between
		// their centres form one rounded pill.
		float r = rectHeight / 2.0f;
		float offset = highLightWidth - rectWidth;
		float heightOffset = highLightHeight - rectHeight;
		// offset and heightOffset are the spare space around the pill, split evenly on both sides
		// to centre it.
		float x1 = highLightRect.left + offset / 2 + r;
		float y1 = highLightRect.top + heightOffset/2 + r;
		cacheCanvas.drawCircle(x1,y1,r,maskPaint);
		float x2 = highLightRect.right - offset / 2 - r;
		float y2 = y1;
		cacheCanvas.drawCircle(x2,y2,r,maskPaint);

		cacheCanvas.drawRect(x1,highLightRect.top+heightOffset/2,x2,highLightRect.bottom-heightOffset/2,maskPaint);
		maskPaint.setColor(highLightTextColor);
		maskPaint.setTextSize(textFontSize);
		maskPaint.setTextAlign(Paint.Align.LEFT);
		// The label is placed by textPos alone and does not follow the pill's computed position.
		cacheCanvas.drawText(textName, textPos[0], textPos[1],maskPaint);
		
		// Drawn with a null paint, so the bitmap's own transparency is kept.
		canvas.drawBitmap(cacheBitmap, 0,0, null);
	}
	
	private void log(String msg) {
	}
	
}
