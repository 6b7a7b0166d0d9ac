/*
 * A dialog without the window's own title, built from a layout whose title and buttons this class
 * fills and shows or hides. The int setters for the title, content and button texts take resource
 * ids, and the int setTitle also shows the title. The String setters change only the text, so each
 * String title or button is paired with its enable call to be seen. hideNegativeButton and
 * enableNegativeButton switch the same button between gone and visible.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sohu.inputmethod.sogou.R;

/**
 * The app's dialog: an optional title, a text and up to two buttons (negative, positive). The
 * title shows once it is set; both buttons show until one is hidden.
 */
public class AppDialog extends Dialog {
    private final TextView mTitle;
    private final TextView mContent;
    private final Button mNegativeButton;
    private final Button mPositiveButton;

    public AppDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_dialog);
        mTitle = (TextView) findViewById(R.id.app_dialog_title);
        mContent = (TextView) findViewById(R.id.app_dialog_content);
        mNegativeButton = (Button) findViewById(R.id.app_dialog_negative);
        mPositiveButton = (Button) findViewById(R.id.app_dialog_positive);
    }

    /**
     * Overrides Dialog's title: with no window title, the text goes into the layout's title view,
     * which this call makes visible.
     */
    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setContentText(int textId) {
        mContent.setText(textId);
    }

    public void setNegativeText(int textId) {
        mNegativeButton.setText(textId);
    }

    public void setPositiveText(int textId) {
        mPositiveButton.setText(textId);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        mNegativeButton.setOnClickListener(listener);
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveButton.setOnClickListener(listener);
    }

    /**
     * GONE rather than hidden, so the button takes no space; enableNegativeButton brings it back.
     */
    public void hideNegativeButton() {
        mNegativeButton.setVisibility(View.GONE);
    }

    // Text forms: the title and the buttons show once enabled
    public void setTitleText(String title) {
        // Only the text changes; the title stays hidden until enableTitle is called.
        mTitle.setText(title);
    }

    public void setNegativeButtonText(String text) {
        mNegativeButton.setText(text);
    }

    public void setPositiveButtonText(String text) {
        mPositiveButton.setText(text);
    }

    public void enableTitle() {
        mTitle.setVisibility(View.VISIBLE);
    }

    public void enableNegativeButton() {
        mNegativeButton.setVisibility(View.VISIBLE);
    }

    public void enablePositiveButton() {
        mPositiveButton.setVisibility(View.VISIBLE);
    }
}
