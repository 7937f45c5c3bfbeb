/*
 * Draws a floating app icon on its own surface during launch and back-to-home animations, placing
 * it over a target rect on each frame. Each showFloatingIcon call is gated by the volatile
 * mIsDrawIcon flag and by mLock. It computes a matrix that fits the icon's valid area into a
 * padded copy of the target rect, plus a crop that matches the target's aspect. It then applies
 * these with corner radius, visibility and layering in one transaction. While a reparent is
 * pending, it waits several frames before moving the surface under the animation target's view
 * surface; release hands teardown to a background thread under the same lock.
 */
package com.miui.home.recents;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.android.systemui.shared.recents.system.SurfaceCompat;
import com.android.systemui.shared.recents.system.SurfaceControlCompat;
import com.android.systemui.shared.recents.system.SurfaceControlUtils;
import com.android.systemui.shared.recents.system.TransactionCompat;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.launcher.common.messages.CancelGestureAnimationMessage;
import com.miui.home.launcher.anim.WidgetTypeAnimTarget;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.launcher.common.AnimBackgroundThread;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatingIconLayer {
    private static final String TAG = "FloatingIconLayer";
    private SurfaceCompat mFloatingIconSurface;
    private SurfaceControlCompat mFloatingIconSurfaceControl;
    /**
     * Read without holding mLock as a fast early-out; when false, showFloatingIcon skips the frame
     * entirely.
     */
    private volatile boolean mIsDrawIcon;
    private TransactionCompat mTransaction;
    /**
     * Set by a cancel-gesture event; once true, every later frame is drawn with alpha 0, which
     * hides the icon.
     */
    private boolean mRequestCancelDrawIcon;
    /**
     * Guards frame updates and release, so a frame cannot be applied while the surfaces are torn
     * down on the background thread.
     */
    private Object mLock = new Object();
    /**
     * Held weakly. If the target is a View, its surface is the reparent destination; if it is a
     * WidgetTypeAnimTarget, the icon is fitted to its aspect.
     */
    WeakReference<LaunchAppAndBackHomeAnimTarget> mLaunchAppAndBackHomeAnimTargetRef;
    private boolean mIsReleaseOpenFloatingIconLayer;
    /**
     * When true, no crop is applied and the icon is only scaled.
     */
    private boolean mIsBigIcon;
    /**
     * Scratch objects reused on every frame by calculateMatrixAndClip; mValidIconRectF is the
     * icon's drawable area in surface coordinates and is the source of both the matrix and the
     * crop.
     */
    private RectF mModifiedRectF;
    private Matrix mMatrix;
    private Rect mClipRect;
    private RectF mValidIconRectF;
    private float mCurRectRatio;
    /**
     * REPARENT_DELAY_COUNT is the number of frames to wait once the target surface is valid;
     * mReparentDelayCount counts them, and mIsNeedReparent stays true until the reparent is
     * queued.
     */
    private static int REPARENT_DELAY_COUNT = 4;
    private int mReparentDelayCount;
    private boolean mIsNeedReparent;

    public boolean isReleaseOpenFloatingIconLayer() {
        return mIsReleaseOpenFloatingIconLayer;
    }

    public void setIsReleaseOpenFloatingIconLayer(boolean isReleaseOpenFloatingIconLayer) {
        mIsReleaseOpenFloatingIconLayer = isReleaseOpenFloatingIconLayer;
    }

    /**
     * Teardown runs asynchronously, so the released flag is set as soon as the work is posted,
     * before the surfaces are actually removed.
     */
    public void release() {
        AnimBackgroundThread.execute(() -> {
            synchronized (mLock) {
                Log.w(TAG, "release");
                try {
                    releaseSurfaceControl(mFloatingIconSurfaceControl);
                    releaseSurface(mFloatingIconSurface);
                    unregisterEventBus();
                } catch (Exception e) {
                    Log.e(TAG, "release error.");
                }
            }
        });
        setIsReleaseOpenFloatingIconLayer(true);
    }

    /**
     * Queues a remove for each control and applies once, so all of them go in the same
     * transaction.
     */
    private void releaseSurfaceControl(SurfaceControlCompat... surfaceControls) {
        for (SurfaceControlCompat surfaceControl : surfaceControls) {
            mTransaction.remove(surfaceControl);
        }
        mTransaction.apply();
    }

    private void releaseSurface(SurfaceCompat... surfaces) {
        for (SurfaceCompat surface : surfaces) {
            if (surface != null) {
                surface.release();
            }
        }
    }

    /**
     * A null or empty rect skips the frame, leaving the surface as it was last applied.
     */
    public void showFloatingIcon(SurfaceControlCompat targetSurfaceControl, RectF targetRectF, float progress, float cornerRadius,
                                 float alpha) {
        if (!mIsDrawIcon) {
            return;
        }
        synchronized (mLock) {
            if (targetRectF == null || targetRectF.isEmpty()) {
                return;
            }
            showSurfaceControl(targetSurfaceControl, targetRectF, cornerRadius, mRequestCancelDrawIcon ? 0 : alpha);
        }
    }

    /**
     * When either the icon control or its surface is invalid, the icon is left unchanged, but the
     * transaction is still applied so changes queued earlier go out.
     */
    private void showSurfaceControl(SurfaceControlCompat targetSurfaceControl, RectF targetRectF, float cornerRadius, float alpha) {
        if (mFloatingIconSurfaceControl != null && mFloatingIconSurfaceControl.isValid()
                && mFloatingIconSurface != null && mFloatingIconSurface.isValid()) {
            if (mIsNeedReparent && mLaunchAppAndBackHomeAnimTargetRef != null) {
                SurfaceControlCompat targetSurfaceControlCompat = null;
                LaunchAppAndBackHomeAnimTarget target = mLaunchAppAndBackHomeAnimTargetRef.get();
                if (target instanceof View) {
                    targetSurfaceControlCompat = SurfaceControlUtils.getSurfaceControlCompat((View) target);
                }
                // The count only advances on frames where the target's surface is valid. With
                // REPARENT_DELAY_COUNT at 4, the fifth such frame reparents, and clearing
                // mIsNeedReparent stops further attempts.
                if (targetSurfaceControlCompat != null && targetSurfaceControlCompat.isValid()) {
                    // Wait a few frames before moving the icon under the target's surface
                    if (mReparentDelayCount < REPARENT_DELAY_COUNT) {
                        mReparentDelayCount++;
                    } else {
                        mTransaction.tryReparent(mFloatingIconSurfaceControl, targetSurfaceControlCompat);
                        mIsNeedReparent = false;
                    }
                }
            }

            setMatrixAndClip(mFloatingIconSurfaceControl, targetRectF);
            mTransaction.setCornerRadius(mFloatingIconSurfaceControl, cornerRadius);
            // Alpha is clamped to 0..1 and then made binary: 0.3 gives 1 and 0 gives 0, so the
            // icon is either fully shown or hidden.
            mTransaction.setAlpha(mFloatingIconSurfaceControl, Math.min(1, Math.max(0, alpha)) > 0 ? 1 : 0);
            if (targetSurfaceControl != null && targetSurfaceControl.isValid()) {
                // Relative layer 1 keeps the icon just above the target surface.
                mTransaction.setRelativeLayer(mFloatingIconSurfaceControl, targetSurfaceControl, 1);
            }
            mTransaction.show(mFloatingIconSurfaceControl);
        }
        mTransaction.apply();
    }

    private void setMatrixAndClip(SurfaceControlCompat iconSurfaceControl, RectF targetRectF) {
        calculateMatrixAndClip(targetRectF);

        mTransaction.setMatrix(iconSurfaceControl, mMatrix);

        // Big icons are only scaled; other icons are also cropped to mClipRect, so the visible
        // part follows the target's aspect.
        if (!mIsBigIcon) {
            mTransaction.setWindowCrop(iconSurfaceControl, mClipRect);
        }
    }

    /**
     * Fills mMatrix and mClipRect from targetRectF in three steps: it pads a copy of the target
     * rect, crops the valid icon area to the target's aspect, then maps the valid area into the
     * padded rect.
     */
    private void calculateMatrixAndClip(RectF targetRectF) {
        WidgetTypeAnimTarget widgetTypeAnimTarget = null;
        if (mLaunchAppAndBackHomeAnimTargetRef != null && mLaunchAppAndBackHomeAnimTargetRef.get() != null &&
                mLaunchAppAndBackHomeAnimTargetRef.get() instanceof WidgetTypeAnimTarget) {
            widgetTypeAnimTarget = (WidgetTypeAnimTarget) mLaunchAppAndBackHomeAnimTargetRef.get();
        }
        mModifiedRectF.set(targetRectF);
        mMatrix.reset();
        // The crop starts as the whole valid area, rounded out to whole pixels, and is shrunk
        // below when the aspects differ.
        mValidIconRectF.roundOut(mClipRect);

        float validIconRatio = mValidIconRectF.width() / mValidIconRectF.height();
        if (widgetTypeAnimTarget == null) {
            /* Normal */
            float deltaX = (targetRectF.height() - targetRectF.width()) / 2;
            // A target taller than it is wide is widened to a square: 100x140 gives deltaX 20, so
            // the rect becomes 140x140 with the icon centered in it.
            if (deltaX > 0) {
                mModifiedRectF.left -= deltaX;
                mModifiedRectF.right += deltaX;
            }
        } else {
            /* Widget/Shortcut Icon */
            float modifiedRectFRatio = mModifiedRectF.width() / mModifiedRectF.height();
            // Pads the rect to the valid icon's aspect: with a 200x100 icon (ratio 2) and a
            // 100x100 rect, deltaY is (100*2-100)/2 = 50, giving 200x100.
            if (modifiedRectFRatio < validIconRatio) {
                // Narrower than the icon, extend left and right
                float deltaY = (mModifiedRectF.height() * validIconRatio - mModifiedRectF.width()) / 2;
                mModifiedRectF.left -= deltaY;
                mModifiedRectF.right += deltaY;
            } else if (modifiedRectFRatio > validIconRatio) {
                // Wider than the icon, extend top and bottom
                float deltaX = (mModifiedRectF.width() / validIconRatio - mModifiedRectF.height()) / 2;
                mModifiedRectF.top -= deltaX;
                mModifiedRectF.bottom += deltaX;
            }
        }

        /* Common for Big Icon or Icon */
        mCurRectRatio = targetRectF.width() * 1.0f / targetRectF.height();
        // Crop trace: a 200x100 valid area (ratio 2) and a 100x100 target (ratio 1) give deltaX =
        // ceil((200-100)/2) = 50, so the crop becomes a centered 100x100. Equal ratios leave the
        // crop whole, and ceil rounds toward a smaller crop.
        if (mCurRectRatio < validIconRatio) {
            // Narrower target, crop left and right
            int deltaX = (int) Math.ceil((mClipRect.width() - mClipRect.height() * mCurRectRatio) / 2);
            mClipRect.inset(deltaX, 0);
        } else if (mCurRectRatio > validIconRatio) {
            // Wider target, crop top and bottom
            int deltaY = (int) Math.ceil((mClipRect.height() - mClipRect.width() / mCurRectRatio) / 2);
            mClipRect.inset(0, deltaY);
        }
        // CENTER scaling keeps the aspect and centers the icon within the rect padded above.
        mMatrix.setRectToRect(mValidIconRectF, mModifiedRectF, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Checks registration first, so release also works when this layer was never registered.
     */
    private void unregisterEventBus() {
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    /**
     * The next showFloatingIcon frame reads this flag and draws with alpha 0; nothing here resets
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CancelGestureAnimationMessage cancelGestureAnimationMessage) {
        mRequestCancelDrawIcon = true;
    }

}
