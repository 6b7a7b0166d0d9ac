package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sohu.inputmethod.sogou.R;

/**
 * The guide that asks the user's consent before the app asks for a permission. startFrom names
 * what is asked: 4 the contacts, 3 the phone's state and the storage, 1 the phone's state alone,
 * any other the storage alone. Agreeing records the consent (ServiceHelper) and tells the
 * callback.
 */
public class PermissionGuideDialog {
    /** Told what the user answered. */
    public interface Callback {
        void onAgree();

        void onRefuse();
    }

    private Callback callback;

    public void show(final Context context, int startFrom, boolean cancelable) {
        final String[] consents = startFrom == 4 ? new String[] {"contacts"}
                : startFrom == 3 ? new String[] {"phone", "storage"}
                : startFrom == 1 ? new String[] {"phone"} : new String[] {"storage"};
        new AlertDialog.Builder(context).setTitle(R.string.permission_guide_title)
                .setMessage(startFrom == 4 ? R.string.permission_guide_contacts : R.string.permission_guide_update)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.permission_guide_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (String consent : consents) {
                            ServiceHelper.getInstance(context).recordConsent(consent);
                        }
                        if (callback != null) {
                            callback.onAgree();
                        }
                    }
                })
                .setNegativeButton(R.string.permission_guide_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onRefuse();
                        }
                    }
                }).show();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
