/*
 * Renders a single bitmap scaled into a width by height rectangle chosen through
 * setWidthAndHeight, using a color filter plus anti-alias and bitmap-filter draw flags. Frames
 * arrive through setCurrentImage, and release forgets both the current and the previous bitmap.
 */
package com.sohu.inputmethod.sogou.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

import unnamed.ColorAdjuster;

public class KeyboardAnimationImageView extends View {

	private Bitmap currentImage = null;
	private Bitmap lastImage = null;
	private Paint paint;
	private PaintFlagsDrawFilter drawFilter;
	private Rect destRect = null;
	private int width = 0;
	private int height = 0;
	
	public KeyboardAnimationImageView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * The draw rectangle picks up the new values at the next draw, but the measured size only
	 * changes at the next measure pass.
	 */
	public void setWidthAndHeight(int w, int h) {
		width = w;
		height = h;
	}
	
	private void init(){
		if(drawFilter == null){
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}
		paint = new Paint();
		paint.setColorFilter(ColorAdjuster.createColorFilter());
		destRect = new Rect();
	}
	
	public void setCurrentImage(Bitmap image){
		currentImage = image;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		canvas.setDrawFilter(drawFilter);
		// Nothing is drawn for a missing or recycled bitmap, and lastImage keeps its old value.
		if (currentImage != null && !currentImage.isRecycled()) {
			destRect.set(0, 0, width, height); 
			canvas.drawBitmap(currentImage, null, destRect, paint);
			recycleLastImage();
			lastImage = currentImage;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// The parent's constraints are ignored; a non-positive width or height gives a 0 by 0
		// view.
		if(width > 0 && height > 0){
			setMeasuredDimension(width, height);
		}else{
			setMeasuredDimension(0, 0);
		}
	}

	/**
	 * Frees nothing itself: the previous frame is just unreferenced, not recycled.
	 */
	private void recycleLastImage(){
		if(lastImage != null && lastImage != currentImage){
			lastImage = null;
		}
	}
	
	public void release(){
		if(lastImage != null){
			lastImage = null;
		}
		if(currentImage != null){
			currentImage = null;
		}
	}
}
