package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of a symbol row (the row's tag) and the package it shows.
 */
public class SymbolViewHolder {
    public View container;
    public ImageView resultImage;
    public TextView action;
    public ProgressBar progressBar;
    public String url;
    public String fileName;
}
