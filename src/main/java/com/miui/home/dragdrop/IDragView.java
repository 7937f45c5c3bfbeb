/*
 * Animated view shown while dragging. Callers pick a mode, a target view or invisible region to
 * animate toward, spring damping and response, and callbacks for the end of the animation and for
 * removal. getView casts the implementer itself to View, so only View subclasses can implement
 * this interface without a ClassCastException.
 */
package com.miui.home.dragdrop;

import android.view.View;

public interface IDragView {
    void setNeedFadeOutIfNoParent();

    void setFakeTargetMode();

    void setFadeoutAnimationMode();

    void setFlagBigFolderAnimStyle(boolean flag);

    boolean setAnimateTarget(View view);

    void setTargetScale(float scale);

    void setAnimDampingAndResponse(float damping, float response);

    void updateAnimateTarget(View view);

    void updateAnimateTarget(float[] invisibleRegion);

    void setOnAnimationEndCallback(Runnable runnable);

    void setOnRemoveCallback(Runnable runnable);

    boolean isTargetAnimating();

    View getContent();

    boolean isDropSucceeded();

    default View getView() {
        return (View) this;
    }
}
