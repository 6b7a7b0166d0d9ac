package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * What the settings screen does with the permission guide's answer on the phone's state and the
 * storage: nothing beyond the consent the guide records, since the screen's update entry asks for
 * those permissions by itself (and its showPermissionGuide is not called).
 */
public class PermissionGuideCallback implements PermissionGuideDialog.Callback {
    private final SogouIMESettings settings;

    public PermissionGuideCallback(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public void onAgree() {
    }

    @Override
    public void onRefuse() {
    }
}
