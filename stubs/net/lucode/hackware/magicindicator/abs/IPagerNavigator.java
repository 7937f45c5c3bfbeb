package net.lucode.hackware.magicindicator.abs;

/** Stand-in for the MagicIndicator navigator contract (not served): what the indicator passes page events to. */
public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
