/*
 * A frame that holds one hot-seat item, measures at the hot-seat cell height, and scales itself as
 * a whole toward a target scale, either animated or at once. It also refreshes its children when
 * the wallpaper color changes, and it reports its left edge through the hot-seat item container
 * interface.
 */
package com.miui.home.launcher.hotseats;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.common.PresentAnimationResettable;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.home.data.interfaces.UserPresentLoadingAnimIgnore;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.temp_business_api.IFlexboxItemContainer;

/**
 * {@link HotSeatsListContent}的子布局 {@link com.google.android.flexbox.FlexboxLayout} 的item容器。
 */
public class FlexboxItemContainer extends FrameLayout implements PresentAnimationResettable, UserPresentLoadingAnimIgnore, WallpaperColorChangedListener, IFlexboxItemContainer {
    /**
     * Sets scaleX and scaleY together from one value and reads back scaleX, so the two axes stay
     * equal when driven through this property.
     */
    private static final Property<View, Float> SCALE_PROPERTY = new Property<View, Float>(Float.class, "scale") {
        @Override
        public Float get(View view) {
            return view.getScaleX();
        }

        @Override
        public void set(View view, Float scale) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    };
    private float mTargetScale = 1f;
    /**
     * Animates SCALE_PROPERTY on this view; it is created running from 1 to 1 and gets its real
     * endpoints in setTargetScale.
     */
    private final ObjectAnimator mAnimator = ObjectAnimator.ofFloat(this, SCALE_PROPERTY, 1f, 1f);

    public FlexboxItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(true);
    }

    /**
     * Ignores a target equal to the last one. Otherwise it restarts from the current scaleX, so a
     * target changed mid-animation continues from where the view is. Example: while going from 1
     * toward 0.8, a new target of 1.1 at scale 0.9 animates from 0.9 to 1.1.
     */
    public void setTargetScale(float targetScale) {
        if (mTargetScale != targetScale) {
            mAnimator.cancel();
            mAnimator.setFloatValues(SCALE_PROPERTY.get(this), targetScale);
            mAnimator.start();
            mTargetScale = targetScale;
        }
    }

    /** Like setTargetScale(float), but jumps to the scale at once when animate is false. */
    public void setTargetScale(float targetScale, boolean animate) {
        if (animate) {
            setTargetScale(targetScale);
            return;
        }
        // Cancel first, so a running animation cannot overwrite the scale set on the next line.
        mAnimator.cancel();
        SCALE_PROPERTY.set(this, targetScale);
        mTargetScale = targetScale;
    }

    public float getTargetScale() {
        return mTargetScale;
    }

    @Override
    public void onWallpaperColorChanged() {
        WallpaperUtils.varyViewGroupByWallpaper(this);
        Utilities.resetShortcutIconShadowColor(this);
    }

    @Override
    public int getViewLeft() {
        return getLeft();
    }

    @Override
    public void setScaleY(float scaleY) {
        // Every scaleY other than 1 is logged, including each step of the scale animation, because
        // SCALE_PROPERTY sets scaleY.
        super.setScaleY(scaleY);
        if (scaleY != 1) {
            Log.d("Launcher.HotSeatsListContent", "scaleY: " + scaleY, KtUtilsKt.newThrowableIfDebug());
        }
    }

    @Override
    public boolean needIgnore() {
        return true;
    }

    @Override
    public boolean needReset() {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the parent's width spec but measures at exactly the hot-seat cell height, whatever
        // height the parent offers.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(DeviceConfigs.getHotSeatsCellHeight(), MeasureSpec.EXACTLY));
    }
}
