/*
 * Describes a view that serves as the endpoint of app-launch and return-to-home animations, with
 * defaults built around one container view. Most defaults route size, visibility and alpha through
 * getAnimTargetContainerView, which returns null unless overridden. Without a container these
 * defaults do nothing, or report 0 or INVISIBLE. During a launch, onLaunchAppAnimStart hides the
 * container, onLaunchAppWindowAlphaChange fades it against the window, and onLaunchAppAnimEnd
 * restores full alpha and visibility.
 */
package com.miui.home.common.animate;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.miui.home.common.utils.KtUtilsKt;

public interface LaunchAppAndBackHomeAnimTarget {

    /**
     * 目标的容器view<br/>
     * 提供一个集中设置可见性、透明度的窗口
     *
     */
    default View getAnimTargetContainerView() {
        return null;
    }

    /**
     * Reports 0 when there is no container view, so callers get an empty size rather than a crash.
     */
    default int getAnimTargetWidth() {
        return getAnimTargetContainerView() != null ? getAnimTargetContainerView().getWidth() : 0;
    }

    default int getAnimTargetHeight() {
        return getAnimTargetContainerView() != null ? getAnimTargetContainerView().getHeight() : 0;
    }

    /**
     * Without a container this is a no-op, so the launch start and end hooks that call it also
     * change nothing.
     */
    default void setAnimTargetVisibility(int visible) {
        if (getAnimTargetContainerView() != null) {
            getAnimTargetContainerView().setVisibility(visible);
        }
    }

    default void setAnimTargetAlpha(float alpha) {
        if (getAnimTargetContainerView() != null) {
            getAnimTargetContainerView().setAlpha(alpha);           
        }
    }

    /**
     * 包裹整个view的位置。
     */
    default Rect getAnimTargetOriginalLocation() {
        return null;
    }

    /**
     * With no container the target counts as INVISIBLE, not VISIBLE.
     */
    default int getAnimTargetVisibility() {
        return getAnimTargetContainerView() != null ? getAnimTargetContainerView().getVisibility() :
                View.INVISIBLE;
    }

    /**
     * This is true only when the implementer is itself a View that is attached. Other implementers
     * always report false.
     */
    default boolean isTargetAttachedToWindow() {
        if (this instanceof View) {
            return ((View) this).isAttachedToWindow();
        } else {
            return false;
        }
    }

    default boolean isLauncherView() {
        return true;
    }

    default boolean isCrop() {
        return true;
    }

    default boolean needChangeIconAlpha() {
        return false;
    }

    default int getWidthDiffBetweenImageAndImageView() {
        return 0;
    }

    default int getHeightDiffBetweenImageAndImageView() {
        return 0;
    }

    default int getIconTransparentEdge() {
        return 0;
    }

    /**
     * 图标转换开始时的回调
     */
    default void onEnterHomeAnimStart() {
        // do nothing
    }

    /**
     * 图标结束时的回调
     */
    default void onEnterHomeAnimFinish() {
        // do nothing
    }

    /**
     * This hides the target while the app window animates out of it. onLaunchAppAnimEnd or
     * showIcon make it visible again.
     */
    default void onLaunchAppAnimStart() {
        Log.i("LaunchAppAndBackHomeAnimTarget", "onLaunchAppAnimStart set target invisible! ");
        setAnimTargetVisibility(View.INVISIBLE);
    }

    /**
     * The container's alpha is the inverse of the window's alpha. A window alpha of 0.25 leaves
     * the icon at 0.75, so one fades in as the other fades out.
     */
    default void onLaunchAppWindowAlphaChange (float windowAlpha) {
        if (getAnimTargetContainerView() != null) {
            getAnimTargetContainerView().setAlpha(1f - windowAlpha);
        }
    }

    default float getIconRadius() {
        return 0f;
    }

    default Drawable getContentDrawable() {
        return null;
    }

    /**
     *  启动动画结束后的回调<br/>
     *  需要清理工作：<br/>
     *  1、将{@link LaunchAppAndBackHomeAnimTarget#getAnimTargetContainerView()}的alpha值置为1<br/>
     *  2、将{@link LaunchAppAndBackHomeAnimTarget#getAnimTargetContainerView()}的visibility值置为{@link View#VISIBLE}<br/>
     */
    default void onLaunchAppAnimEnd() {
        // Alpha is reset before visibility, so the target reappears fully opaque and not at the
        // last faded value.
        if (getAnimTargetContainerView() != null) {
            getAnimTargetContainerView().setAlpha(1f);
        }
        setAnimTargetVisibility(View.VISIBLE);
        Log.i("onLaunchAppAnimEnd", "onLaunchAppAnimEnd ", KtUtilsKt.newThrowableIfDebug());
    }

    /**
     * 让图标呈现出来，将可见性设置为{@link View#VISIBLE}<br/>
     */
    default void showIcon() {
        Log.i("LaunchAppAndBackHomeAnimTarget", "resetShortcutIcon, icon=" + this);

        setAnimTargetVisibility(View.VISIBLE);
    }

    default void endFolmeAnim() {}

    /**
     * 是否是大图标
     */
    default boolean isBigIcon() {
        return false;
    }

    default Boolean isOnLargeFoldInnerScreenHotSeat() {
        return false;
    }

}
