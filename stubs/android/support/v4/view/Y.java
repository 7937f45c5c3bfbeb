package android.support.v4.view;

/** Stand-in for the v4 support ViewPager's page-change listener under its short name (not served). */
public interface Y {
    /** The pages scrolled: position is the first page shown, offset how far the next one is in. */
    void a(int position, float positionOffset, int positionOffsetPixels);

    /** The scroll state changed to one of ViewPager's SCROLL_STATE values. */
    void am(int state);

    /** position became the current page. */
    void an(int position);
}
