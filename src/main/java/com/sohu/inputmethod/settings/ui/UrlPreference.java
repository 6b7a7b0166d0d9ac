package com.sohu.inputmethod.settings.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A row that stands for a link: the link's title and what it is about.
 */
public class UrlPreference extends Preference {
    public UrlPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkTitle(String title) {
        setTitle(title);
    }

    public void setLinkSummary(String summary) {
        setSummary(summary);
    }
}
