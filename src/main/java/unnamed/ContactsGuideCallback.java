package unnamed;

import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * What the settings screen does with the permission guide's answer on the contacts: agreed, it
 * asks for the permission and imports them; refused, nothing.
 */
public class ContactsGuideCallback implements PermissionGuideDialog.Callback {
    private final SogouIMESettings settings;

    public ContactsGuideCallback(SogouIMESettings settings) {
        this.settings = settings;
    }

    @Override
    public void onAgree() {
        SogouIMESettings.requestContactsAccessOf(settings);
    }

    @Override
    public void onRefuse() {
    }
}
