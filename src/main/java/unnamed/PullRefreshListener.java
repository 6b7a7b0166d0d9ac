package unnamed;

/**
 * What a pull-to-refresh list (AuthorMoreListView) asks of its screen.
 */
public interface PullRefreshListener {
    /** The list was pulled down and released past its header. */
    void onRefresh();

    /** The list was scrolled to its footer. */
    void onLoadMore();
}
