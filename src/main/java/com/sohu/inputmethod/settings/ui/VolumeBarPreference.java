/*
 * The level moves between its storage, the level field and the bar: onSetInitialValue restores it
 * through readLevel, setLevel stores it through storeLevel and moves the bar, and user drags come
 * back through onProgressChanged. Subclasses override readLevel and storeLevel to change how the
 * level is stored, as GestureReleasePreference does with milliseconds.
 */
package com.sohu.inputmethod.settings.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.sohu.inputmethod.sogou.R;

/**
 * A level from 0 to maxLevel set with a bar at the end of the row, stored as an int. Moving the bar
 * asks the change listener with the new level (an Integer) before storing it.
 */
public class VolumeBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private final int maxLevel;
    private int level;
    private SeekBar bar;

    public VolumeBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VolumeBarPreference);
        // Without the maxLevel attribute the bar runs from 0 to 10.
        maxLevel = a.getInt(R.styleable.VolumeBarPreference_maxLevel, 10);
        a.recycle();
        setWidgetLayoutResource(R.layout.volume_bar);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // On restore the current level is the fallback, which is 0 before any setLevel.
        setLevel(restorePersistedValue ? readLevel(level) : (Integer) defaultValue);
    }

    protected int readLevel(int defaultLevel) {
        return getPersistedInt(defaultLevel);
    }

    protected void storeLevel(int level) {
        persistInt(level);
    }

    public void setLevel(int level) {
        this.level = level;
        // Every setLevel writes, so restoring also writes back the value it just read.
        storeLevel(level);
        if (bar != null) {
            bar.setProgress(level);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Each bind takes a new row view; the field keeps only the latest bar.
        bar = (SeekBar) view.findViewById(R.id.volume_bar);
        bar.setMax(maxLevel);
        bar.setProgress(level);
        bar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setLevel's own setProgress calls arrive here with fromUser false; skipping them avoids
        // storing the level twice.
        if (!fromUser) {
            return;
        }
        if (callChangeListener(progress)) {
            setLevel(progress);
        } else {
            // A refused change puts the bar back on the stored level.
            seekBar.setProgress(level);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** Lets go of the bar of the row last shown. */
    public void release() {
        if (bar != null) {
            bar.setOnSeekBarChangeListener(null);
            bar = null;
        }
    }
}
