package unnamed;

import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.meitu.QuickAccessibilityService;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Quick accessibility. Turning it on while the service is not running sends the user to the
 * system's accessibility settings, where the service is switched on.
 */
public class AccessibilityChangeListener implements Preference.OnPreferenceChangeListener {
    private final SogouIMESettings settings;

    public AccessibilityChangeListener(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean enabled = (Boolean) newValue;
        SettingManager.getInstance(settings).setQuickAccessibilityEnabled(enabled, false, true);
        if (enabled && !QuickAccessibilityService.connected) {
            settings.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
        return true;
    }
}
