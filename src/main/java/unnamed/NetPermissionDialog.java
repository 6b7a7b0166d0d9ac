/*
 * Builds the consent dialog once in init; setListener and show must come after it, since both use
 * the dialog init creates. OK records the network consent and then tells the listener, while the
 * other button only tells it. Both pass false because the dialog has no checkbox.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.sohu.inputmethod.sogou.R;

/**
 * Asks the user's consent before the app uses the network. OK stores the consent, which
 * ServiceHelper.hasNetPermission reads, then tells the listener.
 */
public class NetPermissionDialog {
    private AlertDialog mDialog;
    private NetPermissionDialogListener mListener;

    /**
     * On the keyboard (keyboardMode) the dialog has no activity and shows over other windows.
     */
    public void init(final Context context, boolean keyboardMode) {
        // The dialog is not cancelable, so Back and taps outside do not close it; the user has to
        // pick a button.
        mDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.net_permission_title)
                .setMessage(R.string.net_permission_message)
                .setPositiveButton(R.string.net_permission_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The consent is stored before the listener is told.
                        ServiceHelper.getInstance(context).setNetPermission(true);
                        if (mListener != null) {
                            mListener.onPositiveButtonClick(false);
                        }
                    }
                })
                .setNegativeButton(R.string.net_permission_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onNegativeButtonClick(false);
                        }
                    }
                })
                .setCancelable(false)
                .create();
        // The overlay window type lets the dialog show from the keyboard, which has no activity
        // window to attach it to.
        if (keyboardMode) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    public void setListener(NetPermissionDialogListener listener) {
        mListener = listener;
        // The listener also serves as the dismiss listener, so it hears of each close, including
        // the one that follows either button.
        mDialog.setOnDismissListener(listener);
    }

    public void show() {
        mDialog.show();
    }
}
