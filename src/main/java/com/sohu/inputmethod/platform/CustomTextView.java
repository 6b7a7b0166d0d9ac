/*
 * Shrinks a TextView's text until it fits the view's width, stepping the size down by 2 px from a
 * maximum toward a minimum. Trial measurements use a private copy of the view's paint. Text
 * changes and width changes both rerun the fit, which then applies the chosen size to the view.
 */
package com.sohu.inputmethod.platform;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView extends TextView
{
	private Paint paint; 
	private float maxTextSize; 
	private float minTextSize;
	
	private static float defaultMinTextSize = 12f;
	private static float defaultMaxTextSize = 20f;
	
	public CustomTextView(Context context , AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	/**
	 * A zero argument leaves that bound unchanged, so either bound can be set on its own.
	 */
	public void setDefaultMaxAndMinWidth(float max, float min) {
		if(max!=0)
		maxTextSize = max;
		if(min!=0)
		minTextSize = min;
	}
	
	private void init(){
		paint = new Paint();
		paint.set(this.getPaint());
		maxTextSize = this.getTextSize();
		// A starting size at or below 12 px is replaced by 20 px, so the maximum stays above the
		// default minimum.
		if(maxTextSize<=defaultMinTextSize) {
			maxTextSize = defaultMaxTextSize;
		}
		minTextSize = defaultMinTextSize;
	}

	private int fitTextToWidth(String text, int width){
		if ((text != null) && (text.length() > 0)){
			if (width > 0){
				int availableWidth = width - this.getPaddingLeft() - this.getPaddingRight();
				float textSize = determineMaxTextSize(text, availableWidth);
				
				paint.setTextSize(textSize);  
				this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				return (int) paint.measureText(text);
			}
			return width;
		}
		return 0;
	}

	/**
	 * Example with bounds 20 and 12: if the text is still too wide at 18, 16 and 14, the next step
	 * reaches 12 and returns it without measuring, so text can still overflow at the minimum.
	 */
	private float determineMaxTextSize(String str, int width) {
		float size = maxTextSize;
		paint.setTextSize(size);
		while ((size > minTextSize) && (paint.measureText(str) > width)){
			size -= 2.0;
			if (size <= minTextSize) {
				size = minTextSize;
				break;
			}
			paint.setTextSize(size);
		}
		return size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onTextChanged( final CharSequence text, final int start, final int before, final int after){
		super.onTextChanged(text, start, before, after);
		// Before the first layout getWidth() is 0, so the size is left alone until onSizeChanged
		// supplies a width.
		fitTextToWidth(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw){
			fitTextToWidth(this.getText().toString(), w);
		}
	}
}
