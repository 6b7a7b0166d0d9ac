package unnamed;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * The rows of an author list are its screen's items, none before the first page.
 */
abstract class AuthorItemsAdapter<T> extends BaseAdapter {
    /** The screen's items, or null. */
    protected abstract List<T> infos();

    @Override
    public int getCount() {
        List<T> infos = infos();
        return infos == null ? 0 : infos.size();
    }

    @Override
    public T getItem(int position) {
        return infos().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
