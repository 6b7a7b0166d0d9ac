package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * What the settings screen does with the permission guide's answer.
 */
public class ContactsGuideCallback implements PermissionGuideDialog.Callback {
    private final SogouIMESettings settings;

    public ContactsGuideCallback(SogouIMESettings settings) {
        this.settings = settings;
    }
}
