/*
 * Registers this view's BlurDrawInfo with BlurManager only while backdrop sampling is enabled, the
 * view is attached, aggregated-visible and blur-enabled, and its view root has a valid surface
 * control. Each lifecycle callback updates one flag and then calls evaluateUserVisibility, which
 * compares the result with the previous one so that register and unregister calls alternate.
 */
package com.miui.blur.sdk.backdrop;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewTreeObserver;

class BackdropBlurViewBinder {
    private final View mView;
    private final BlurDrawInfo mBlurDrawInfo;
    private boolean mVisibilityAggregated;
    private boolean mAttachedToWindow;
    private boolean mUserVisible;
    private boolean mBlurEnabled = true;
    // Re-evaluates once before the next draw, when the surface may have become valid.
    private final ViewTreeObserver.OnPreDrawListener

            mCheckSurface =
            new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removing itself first keeps the listener one-shot; evaluateUserVisibility
                    // adds it again if the surface is still invalid.
                    mView.getViewTreeObserver().removeOnPreDrawListener(this);
                    evaluateUserVisibility();
                    return true;
                }
            };

    BackdropBlurViewBinder(View view, BlurDrawInfo blurDrawInfo) {
        mView = view;
        mBlurDrawInfo = blurDrawInfo;
    }

    void onDraw(Canvas canvas) {
        // Drawing checks only the enabled and supported flags, not attachment, visibility or
        // surface state.
        if (isBlurEnabledAndSupported()) {
            BlurManager.draw(canvas, mBlurDrawInfo);
        }
    }

    void onVisibilityAggregated(boolean visibilityAggregated) {
        mVisibilityAggregated = visibilityAggregated;
        evaluateUserVisibility();
    }

    void onAttachedToWindow() {
        mAttachedToWindow = true;
        evaluateUserVisibility();
    }

    void onDetachedFromWindow() {
        mAttachedToWindow = false;
        evaluateUserVisibility();
    }

    void setBlurEnabled(boolean blurEnabled) {
        mBlurEnabled = blurEnabled;
        evaluateUserVisibility();
    }

    private void evaluateUserVisibility() {
        ViewRootImpl viewRootImpl = mView.getViewRootImpl();
        boolean surfaceReady =
                isBackdropBlurSupported()
                        && viewRootImpl != null
                        && viewRootImpl.getSurfaceControl().isValid();
        boolean shouldBeUserVisible =
                isBackdropBlurSupported()
                        && mVisibilityAggregated
                        && mAttachedToWindow
                        && mBlurEnabled;
        boolean newUserVisible = shouldBeUserVisible && surfaceReady;
        // Visible but no valid surface yet: check again before the next draw.
        if (shouldBeUserVisible && !surfaceReady) {
            mView.getViewTreeObserver().addOnPreDrawListener(mCheckSurface);
        }
        // BlurManager is called only on a change, so repeated evaluations with the same result
        // never register twice or unregister an info that was never registered. For example,
        // attached, visible and enabled with an invalid surface gives false, with no register; the
        // next pre-draw with a valid surface turns false into true and registers.
        if (mUserVisible != newUserVisible) {
            if (newUserVisible) {
                BlurManager.register(mView.getContext(), mBlurDrawInfo);
            } else {
                BlurManager.unregister(mBlurDrawInfo);
            }
        }
        mUserVisible = newUserVisible;
    }

    public boolean isBackdropBlurSupported() {
        return BlurManager.BACKDROP_SAMPLING_ENABLED;
    }

    public boolean isBlurEnabledAndSupported() {
        return mBlurEnabled && isBackdropBlurSupported();
    }
}
