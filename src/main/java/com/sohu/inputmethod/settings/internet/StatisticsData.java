package com.sohu.inputmethod.settings.internet;

import android.content.Context;

/**
 * Usage counters of the app, one slot per counted event.
 */
public class StatisticsData {
    public static final int[] counters = new int[2000];

    private static StatisticsData sInstance;

    private StatisticsData() {}

    public static synchronized StatisticsData getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsData();
        }
        return sInstance;
    }

    // Settings: shares of the app, and whether contacts were imported into the dictionary
    public int shareCount;
    public boolean contactsRequested;
}
