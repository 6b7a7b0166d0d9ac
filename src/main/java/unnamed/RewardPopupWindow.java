package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The reward screen's popup: the amounts, the submit button and the close button.
 */
public class RewardPopupWindow extends PopupWindow {
    public RewardPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
