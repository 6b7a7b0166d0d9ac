package com.sohu.inputmethod.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The colour of handwriting strokes, picked from a list of named colours. It is stored as the
 * colour's hex text, e.g. "0xFF000000".
 */
public class GestureColorPreference extends ListPreference {
    public GestureColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getColorName() {
        return getEntry();
    }

    public void setColor(String color) {
        setValue(color);
    }
}
