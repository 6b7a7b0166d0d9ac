/*
 * Fills each row of an author's expression list from the screen's ExpressionInfo list, and turns
 * taps on a row's button into starting or stopping that package's download. getView reuses the
 * ViewHolder tagged on a recycled row or inflates a new row and records its holder in mHolders.
 * The button's id carries the row position, which onClick uses to find the item again in the
 * current list. After releaseViews, infos returns null, so onClick does nothing.
 */
package unnamed;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.author.AuthorMoreExpressionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the expression list: the package's name and size and its download button (whose id is
 * the row's data index), which reads installed, download, or stop download over the download's
 * progress.
 */
public class ExpressionAdapter extends AuthorItemsAdapter<ExpressionInfo> implements View.OnClickListener {
    /**
     * Not final so that releaseViews can drop the screen.
     */
    private AuthorMoreExpressionActivity mActivity;
    private final Context mContext;
    /**
     * Holds every holder this adapter inflated, so releaseImages can clear their icons even for
     * rows no longer on screen.
     */
    private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();

    public ExpressionAdapter(AuthorMoreExpressionActivity activity, Context context) {
        mActivity = activity;
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<ExpressionInfo> infos() {
        // Null once releaseViews has run, which onClick treats as an empty list.
        return mActivity == null ? null : AuthorMoreExpressionActivity.getExpressionInfos(mActivity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a tag is treated as new, so the cast below only sees views
        // inflated here.
        if (convertView == null || convertView.getTag() == null) {
            convertView = AuthorMoreExpressionActivity.getInflater(mActivity)
                    .inflate(R.layout.author_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = convertView.findViewById(R.id.author_item_icon);
            holder.previewView = convertView.findViewById(R.id.author_item_preview);
            holder.coverView = convertView.findViewById(R.id.author_item_cover);
            holder.badgeView = convertView.findViewById(R.id.author_item_badge);
            holder.nameView = convertView.findViewById(R.id.author_item_name);
            holder.sizeView = convertView.findViewById(R.id.author_item_size);
            holder.progressBar = convertView.findViewById(R.id.author_item_progress);
            holder.actionButton = convertView.findViewById(R.id.author_item_action);
            // One listener serves every row's button; the row is told apart only by the id set in
            // getView.
            holder.actionButton.setOnClickListener(this);
            convertView.setTag(holder);
            mHolders.add(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExpressionInfo info = getItem(position);
        holder.nameView.setText(info.fileName);
        holder.sizeView.setText(Formatter.formatShortFileSize(mContext, info.fileSize));
        // The id is rebound on each bind, so a recycled button always points at its current row: a
        // row reused for position 4 makes onClick read item 4.
        holder.actionButton.setId(position);
        SymbolAdapter.showState(holder.actionButton, holder.progressBar, info.status,
                info.progress, R.string.installed_expression);
        return convertView;
    }

    /** The download button: downloads the package, or stops its download. */
    @Override
    public void onClick(View v) {
        List<ExpressionInfo> infos = infos();
        int index = v.getId();
        // A stale id from a list that has since shrunk is ignored rather than indexed out of
        // range.
        if (infos == null || index < 0 || index >= infos.size()) {
            return;
        }
        ExpressionInfo info = infos.get(index);
        // Status 2 (not saved) starts the download and status 3 (downloading) stops it; status 1
        // (saved) does nothing.
        if (info.status == 2) {
            AuthorMoreExpressionActivity.triggerStartDownload(mActivity, index, info.url);
        } else if (info.status == 3) {
            AuthorMoreExpressionActivity.triggerDownloadReady(mActivity, index, info.url);
        }
    }

    /** Lets go of the images of every row the adapter made. */
    public static void releaseImages(ExpressionAdapter adapter) {
        for (ViewHolder holder : adapter.mHolders) {
            if (holder.iconView != null) {
                holder.iconView.setImageDrawable(null);
            }
        }
    }

    /** Lets go of the rows and of the screen. */
    public static void releaseViews(ExpressionAdapter adapter) {
        // Clears only the list; the rows' views keep their own holders through their tags.
        adapter.mHolders.clear();
        adapter.mActivity = null;
    }
}
