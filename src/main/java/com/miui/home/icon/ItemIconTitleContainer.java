/*
 * Frame layout that reports overlapping rendering except while flagged as animating. While
 * flagged, the view can apply alpha directly without an offscreen layer. The flag starts false and
 * is changed through setIsOnAnimation.
 */
package com.miui.home.icon;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.customview.LauncherFrameLayout;

public class ItemIconTitleContainer extends LauncherFrameLayout {
    private boolean mIsOnAnimation;

    public ItemIconTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mIsOnAnimation = false;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return !this.mIsOnAnimation;
    }

    public void setIsOnAnimation(boolean isOnAnimation) {
        this.mIsOnAnimation = isOnAnimation;
    }
}
