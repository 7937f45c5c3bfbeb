package com.market.sdk.homeguide;

/** Stand-in for the market SDK's guide target description (not served): the icon's paddings and screen location. */
public class ViewConfig {
    public int iconPaddingLeft;
    public int iconPaddingTop;
    public int iconPaddingRight;
    public int iconPaddingBottom;
    public int[] iconLocation = new int[2];
}
