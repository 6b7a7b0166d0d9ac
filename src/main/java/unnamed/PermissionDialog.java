package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.sohu.inputmethod.sogou.R;

/**
 * Tells the user why the app needs a permission the screen asked for.
 */
public class PermissionDialog extends AlertDialog {
    /**
     * Before asking again: OK asks for the permission with the request code, whose result goes to
     * the activity's onRequestPermissionsResult.
     */
    @TargetApi(23)
    public PermissionDialog(final Activity activity, final String permission,
            final int requestCode) {
        super(activity);
        setTitle(R.string.permission_title);
        setMessage(activity.getString(R.string.permission_rationale, label(activity, permission)));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(new String[] {permission}, requestCode);
                    }
                });
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
                (OnClickListener) null);
    }

    /**
     * After the user refused for good: Settings opens the app's page in the system settings, where
     * the permission can still be granted.
     */
    public PermissionDialog(final Activity activity, String permission) {
        super(activity);
        setTitle(R.string.permission_title);
        setMessage(activity.getString(R.string.permission_denied, label(activity, permission)));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.permission_settings),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                });
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
                (OnClickListener) null);
    }

    /**
     * What the permission allows, in the system's words.
     */
    private static CharSequence label(Activity activity, String permission) {
        PackageManager manager = activity.getPackageManager();
        try {
            return manager.getPermissionInfo(permission, 0).loadLabel(manager);
        } catch (PackageManager.NameNotFoundException e) {
            return permission;
        }
    }
}
