package com.sohu.inputmethod.sogou.meitu;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.Preference;

import com.sohu.inputmethod.sogou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SogouIMESettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opens() {
        SogouIMESettings settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
        Preference p = settings.findPreference(app.getString(R.string.pref_candidate_length));
        assertEquals("Candidates of up to 4 characters", p.getSummary());
    }
}
