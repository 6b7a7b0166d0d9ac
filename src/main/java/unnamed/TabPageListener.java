package unnamed;

/**
 * Follows the pages of a tab pager.
 */
public interface TabPageListener {
    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float offset, int offsetPixels);

    void onPageSelected(int position, boolean smoothScroll);
}
