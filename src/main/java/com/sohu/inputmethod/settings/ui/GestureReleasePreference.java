package com.sohu.inputmethod.settings.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.sohu.inputmethod.sogou.R;

/**
 * How long handwriting waits after a stroke before it ends, set in levels of 100 ms and stored in
 * milliseconds (a long). The bar shows the strokes' colour.
 */
public class GestureReleasePreference extends VolumeBarPreference {
    private static final long MILLIS_PER_LEVEL = 100;

    private int color = Color.BLACK;

    public GestureReleasePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int readLevel(int defaultLevel) {
        return (int) (getPersistedLong(defaultLevel * MILLIS_PER_LEVEL) / MILLIS_PER_LEVEL);
    }

    @Override
    protected void storeLevel(int level) {
        persistLong(level * MILLIS_PER_LEVEL);
    }

    public void setDelay(int level) {
        setLevel(level);
    }

    public void setColor(int color) {
        this.color = color;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((SeekBar) view.findViewById(R.id.volume_bar)).setProgressTintList(ColorStateList.valueOf(color));
    }
}
