package com.sohu.inputmethod.settings.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.sohu.inputmethod.sogou.R;

/**
 * One radio of a group: the radios with the same group key share one stored value, the value of
 * the radio chosen. A radio is checked while the group's stored value is its own, however that
 * value was written; with nothing stored, the radio whose default is true is checked.
 */
public class RadioGroupPreference extends CheckBoxPreference
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final String groupKey;
    private final String value;
    private final boolean storeAsInt;

    public RadioGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioGroupPreference);
        groupKey = a.getString(R.styleable.RadioGroupPreference_groupKey);
        value = a.getString(R.styleable.RadioGroupPreference_groupValue);
        storeAsInt = a.getBoolean(R.styleable.RadioGroupPreference_storeAsInt, false);
        a.recycle();
        setPersistent(false);
    }

    public String getGroupKey() {
        return groupKey;
    }

    /** The value stored for the group, this radio's own value while nothing is stored. */
    public String getSelectedValue() {
        String selected = readSelected(getSharedPreferences());
        return selected == null ? value : selected;
    }

    private String readSelected(SharedPreferences preferences) {
        if (!preferences.contains(groupKey)) {
            return null;
        }
        return storeAsInt ? String.valueOf(preferences.getInt(groupKey, 0))
                : preferences.getString(groupKey, null);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        SharedPreferences preferences = getSharedPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
        String selected = readSelected(preferences);
        if (selected != null) {
            setChecked(value.equals(selected));
        }
    }

    @Override
    protected void onPrepareForRemoval() {
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPrepareForRemoval();
    }

    /** Choosing a radio stores its value for the group; a checked radio stays checked. */
    @Override
    protected void onClick() {
        if (isChecked() || !callChangeListener(Boolean.TRUE)) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (storeAsInt) {
            editor.putInt(groupKey, Integer.parseInt(value));
        } else {
            editor.putString(groupKey, value);
        }
        editor.apply();
        setChecked(true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (groupKey.equals(key)) {
            String selected = readSelected(preferences);
            setChecked(selected != null && value.equals(selected));
        }
    }
}
