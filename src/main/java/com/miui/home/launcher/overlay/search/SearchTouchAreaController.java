/*
 * Decides whether a touch move lies in the band where pulling down opens search. The move must
 * come from a single pointer, be mostly vertical, and start below the status-bar swipe area but no
 * lower than the workspace's height. The suppliers re-read the resource dimension and touch slop
 * on every call. The bottom bound comes from a global layout listener that removes itself once it
 * has a value.
 */
package com.miui.home.launcher.overlay.search;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.miui.home.app.R;
import com.miui.home.launcher.Application;

import java.util.function.Supplier;

public class SearchTouchAreaController {
    private final Supplier<Integer> mStatusBarSwipeBottomSupplier;
    private final Supplier<Integer> mTouchSlopSupplier;
    /**
     * Stays -1 until the workspace lays out with a nonzero height. Because the start y must not
     * exceed this value, no start point at y ≥ 0 qualifies until then.
     */
    private int mGlobalSearchBottom;

    public SearchTouchAreaController() {
        mStatusBarSwipeBottomSupplier = () -> Application.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.status_bar_swipe_bottom);
        mTouchSlopSupplier = () -> ViewConfiguration.get(Application.getInstance()).getScaledTouchSlop() * 2;
        mGlobalSearchBottom = -1;
    }

    public boolean isInPullDownToSearchZone(float displacement, float displacementX, MotionEvent ev, PointF pos) {
        // The move must exceed twice the scaled slop. Example: with a slop of 8 px the threshold
        // is 16, so a 20 px move down with 5 px sideways, starting at y=400 with a bottom of 2000,
        // passes if the status-bar bound is below 400.
        return displacement > mTouchSlopSupplier.get() && displacement > Math.abs(displacementX)
                && (ev.getPointerCount() == 1 && pos.y > mStatusBarSwipeBottomSupplier.get() && pos.y <= mGlobalSearchBottom);
    }

    public boolean isInPullDownToSearchZoneOverlay(float displacement, float displacementX, MotionEvent ev, PointF pos) {
        // Same band test without the slop threshold.
        return displacement > Math.abs(displacementX)
                && (ev.getPointerCount() == 1 && pos.y > mStatusBarSwipeBottomSupplier.get() && pos.y <= mGlobalSearchBottom);
    }

    public void setTouchArea(View launchLayer) {
        View spaceView = launchLayer.findViewById(R.id.workspace);
        if (spaceView != null) {
            spaceView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Retries on each layout while the height is still 0, then
                            // unregisters, so later height changes are not tracked.
                            if (mGlobalSearchBottom == -1 || mGlobalSearchBottom == 0) {
                                mGlobalSearchBottom = spaceView.getHeight();
                            }
                            if (mGlobalSearchBottom != 0 && mGlobalSearchBottom != -1) {
                                spaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }
    }

    /**
     * Returns the doubled slop that the zone check uses.
     */
    public float getTouchSlop() {
        return mTouchSlopSupplier.get();
    }
}
