/*
 * Keeps the portrait 0.026 gap but moves space to the top, which rises to 0.26, while the bottom
 * shrinks to 0.2.
 */
package com.miui.home.recents.layoutConfig;

public class PhoneHorizontalScrollPortraitWithRecommendConfig extends PhoneHorizontalScrollPortraitConfig {

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.2f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.26f;
    }
}
