package unnamed;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of an expression row (the row's tag).
 */
public class ViewHolder {
    public ImageView iconView;
    public ImageView previewView;
    public ImageView coverView;
    public ImageView badgeView;
    public TextView nameView;
    public TextView sizeView;
    public ProgressBar progressBar;
    public TextView actionButton;
}
