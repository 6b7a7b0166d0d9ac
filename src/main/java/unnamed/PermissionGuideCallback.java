package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * What the settings screen does with the permission guide's answer.
 */
public class PermissionGuideCallback implements PermissionGuideDialog.Callback {
    private final SogouIMESettings settings;

    public PermissionGuideCallback(SogouIMESettings settings) {
        this.settings = settings;
    }
}
