package unnamed;

import android.content.DialogInterface;

/**
 * Told what the user does in the network-consent dialog.
 */
public interface NetPermissionDialogListener extends DialogInterface.OnDismissListener {
    void onPositiveButtonClick(boolean checkbox);

    void onNegativeButtonClick(boolean checkbox);

    void onCheckBoxChanged(boolean checked);
}
