/*
 * Default behaviour for a view that an app-launch or return-home animation stands in for. Size,
 * visibility and alpha all go through getAnimTargetContainerView. An implementer that returns no
 * view therefore gets zero sizes, INVISIBLE, and setters that do nothing. The launch callbacks run
 * in order: onLaunchAppAnimStart hides the view, onLaunchAppWindowAlphaChange fades it against the
 * window, and onLaunchAppAnimEnd restores full alpha and visibility.
 */
package com.miui.home.launcher.anim;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

public interface LaunchAppAndBackHomeAnimTarget {
    default View getAnimTargetContainerView() { //anim的view本身
        return null;
    }

    default int getAnimTargetWidth() {
        if (getAnimTargetContainerView() != null) {
            return getAnimTargetContainerView().getWidth();
        }
        return 0;
    }

    default int getAnimTargetHeight() {
        if (getAnimTargetContainerView() != null) {
            return getAnimTargetContainerView().getHeight();
        }
        return 0;
    }

    default Rect getAnimTargetOriginalLocation() {
        return null;
    }

    default int getAnimTargetVisibility() {
        if (getAnimTargetContainerView() != null) {
            return getAnimTargetContainerView().getVisibility();
        }
        return View.INVISIBLE;
    }

    default boolean isLauncherView() {
        return true;
    }

    default boolean isBigIcon() {
        return false;
    }

    default int getIconTransparentEdge() {
        return 0;
    }

    default Drawable getContentDrawable() {
        return null;
    }

    default float getIconRadius() {
        return 0;
    }

    default boolean isCrop() {
        return true;
    }

    default boolean needChangeIconAlpha() {
        return false;
    }

    default int getWidthDiffBetweenImageAndImageView() {
        return  0;
    }

    default int getHeightDiffBetweenImageAndImageView() {
        return  0;
    }

    default void endFolmeAnim() {

    }

    default void setAnimTargetVisibility(int visibility) {
        if (getAnimTargetContainerView() != null) {
            getAnimTargetContainerView().setVisibility(visibility);
        }
    }

    default void setAnimTargetAlpha(float alpha) {
        if (getAnimTargetContainerView() != null) {
            getAnimTargetContainerView().setAlpha(alpha);
        }
    }

    /**
     * Checks the implementer itself rather than the container view, so an implementer that is not
     * a View always reports false.
     */
    default boolean isTargetAttachedToWindow() {
        if (this instanceof View) {
            return ((View) this).isAttachedToWindow();
        }
        return false;
    }

    default void onEnterHomeAnimStart() {
    }

    default void onEnterHomeAnimFinish() {
    }

    default void onLaunchAppAnimStart() {
        Log.i("LaunchAppAndBackHomeAnimTarget", "onLaunchAppAnimStart set target invisible! ");
        setAnimTargetVisibility(View.INVISIBLE);
    }

    /**
     * The view's alpha is the inverse of the window's: a window alpha of 0.25 sets the view to
     * 0.75, so the icon fades as the app appears.
     */
    default void onLaunchAppWindowAlphaChange(float alpha) {
        if(getAnimTargetContainerView() != null) {
            getAnimTargetContainerView().setAlpha(1 - alpha);
        }
    }

    /**
     * Alpha is reset before showing the view, so it does not reappear at the last faded value.
     */
    default void onLaunchAppAnimEnd() {
        if(getAnimTargetContainerView() != null) {
            getAnimTargetContainerView().setAlpha(1f);
        }
        setAnimTargetVisibility(View.VISIBLE);
        // The Exception is created only so that the log carries the calling stack trace.
        Log.i("onLaunchAppAnimEnd" , "onLaunchAppAnimEnd ", new Exception());
    }


    /**
     * Shows the view without touching its alpha, unlike onLaunchAppAnimEnd.
     */
    default void showIcon() {
        Log.i("LaunchAppAndBackHomeAnimTarget" , "resetShortcutIcon, icon=" + this);
        setAnimTargetVisibility(View.VISIBLE);
    }

}
