/*
 * Binds each symbol package to a row of the author_item layout and recycles rows through a
 * SymbolViewHolder kept as the row's tag. All the rows' action buttons share one click listener,
 * which tells rows apart by the position stored on the button's tag. showState turns a package's
 * state and progress into the button's text, colours and clickability and into the progress bar.
 * Every holder made is remembered, so releaseImages can clear their images and clearData can drop
 * them along with the screen.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.author.AuthorMoreSymbolActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the symbol list: the package's name and its download button, which reads installed,
 * download, or stop download over the download's progress.
 */
public class SymbolAdapter extends AuthorItemsAdapter<SymbolInfo> {
    /**
     * Not final because clearData sets it to null; after that, infos() gives null instead of the
     * screen's list.
     */
    private AuthorMoreSymbolActivity mActivity;
    private final Context mContext;
    private final View.OnClickListener mActionListener;
    /**
     * Holds each holder ever inflated, including rows scrolled off screen; it only grows until
     * clearData empties it.
     */
    private final List<SymbolViewHolder> mHolders = new ArrayList<SymbolViewHolder>();

    public SymbolAdapter(AuthorMoreSymbolActivity activity, Context context) {
        mActivity = activity;
        mContext = context;
        mActionListener = new ActionClickListener(activity);
    }

    @Override
    protected List<SymbolInfo> infos() {
        return mActivity == null ? null : AuthorMoreSymbolActivity.getSymbolInfos(mActivity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SymbolViewHolder holder;
        // A recycled view is reused only when it carries a holder; otherwise a fresh row is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.author_item, parent, false);
            holder = new SymbolViewHolder();
            holder.container = convertView;
            holder.resultImage = convertView.findViewById(R.id.author_item_icon);
            holder.action = convertView.findViewById(R.id.author_item_action);
            holder.progressBar = convertView.findViewById(R.id.author_item_progress);
            // One listener serves every row; it tells them apart by the position set on the
            // button's tag further down.
            holder.action.setOnClickListener(mActionListener);
            convertView.setTag(holder);
            mHolders.add(holder);
        } else {
            holder = (SymbolViewHolder) convertView.getTag();
        }
        SymbolInfo info = getItem(position);
        // Rewritten on every bind, because a recycled holder may still name the package it showed
        // before.
        holder.url = info.url;
        holder.fileName = info.name;
        ((TextView) convertView.findViewById(R.id.author_item_name)).setText(info.name);
        // Reset on each bind so a recycled button does not report its old row's position.
        holder.action.setTag(position);
        showState(holder.action, holder.progressBar, info.state, info.progress,
                R.string.symbol_installed);
        return convertView;
    }

    /**
     * Gives a row's button and progress bar the look of the state: 1 installed (the button takes
     * no taps), 2 download, 3 downloading.
     */
    static void showState(TextView button, ProgressBar bar, int state, int progress,
            int installedText) {
        Context context = button.getContext();
        // Only state 1 turns taps off; in state 3 the button stays tappable so a running download
        // can be stopped.
        button.setClickable(state != 1);
        bar.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        // Set even while the bar is hidden, so the value is already current when state 3 shows it.
        bar.setProgress(progress);
        if (state == 3) {
            button.setBackgroundColor(context.getResources()
                    .getColor(R.color.expression_detail_download_btn_pause_bg));
            button.setText(R.string.stoping_download);
            button.setTextColor(context.getResources()
                    .getColor(R.color.expression_detail_download_btn_pause_text));
        } else if (state == 1) {
            button.setBackgroundResource(R.drawable.expression_list_btn_selector);
            button.setText(installedText);
            button.setTextColor(context.getResources()
                    .getColor(R.color.expression_list_btn_downloaded_text));
        } else {
            // Any state other than 1 and 3, such as 2, lands here and gets the download look.
            button.setBackgroundResource(R.drawable.symbol_download_btn_normal);
            button.setText(R.string.download);
            button.setTextColor(context.getResources()
                    .getColor(R.color.expression_detail_download_btn_text));
        }
    }

    /** Lets go of the images of every row the adapter made. */
    public static void releaseImages(SymbolAdapter adapter) {
        for (SymbolViewHolder holder : adapter.mHolders) {
            if (holder.resultImage != null) {
                holder.resultImage.setImageDrawable(null);
            }
        }
    }

    /** Lets go of the rows and of the screen. */
    public static void clearData(SymbolAdapter adapter) {
        adapter.mHolders.clear();
        adapter.mActivity = null;
    }
}
