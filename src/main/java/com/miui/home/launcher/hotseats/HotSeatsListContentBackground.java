/*
 * Lets the hot seats content attach, resize and redraw its backdrop.
 */
package com.miui.home.launcher.hotseats;

public interface HotSeatsListContentBackground {
    void updateBackgroundSize(int nextWidth, int nextHeight, float dockIconScale);
    void setupViews(HotSeatsListContent contentRoot);
    void onTranslationChanged();
}
