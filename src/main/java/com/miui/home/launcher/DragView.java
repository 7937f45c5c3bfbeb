/*
 * Draws a dragged item's bitmap as a view inside its owner group. The view is placed by
 * translation, so the registration point stays under the touch. Before the drop, the target sets a
 * target view, a scale and mode flags through setters. animateToTarget then reads these to fly the
 * view onto the target, or to fade it out. When the animation ends, the view shows the target,
 * runs its end callback and removes itself. If a DragObject group is set, the last view of that
 * group to land tells the group's listeners.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.IDragView;
import com.miui.home.model.api.ItemInfo;

/**
 * The picture of a dragged item that follows the pointer over the drag layer; when the drop is
 * decided it flies to its target view (or fades out) and removes itself.
 */
public class DragView extends View implements IDragView {
    /**
     * Duration in milliseconds, used when no animation response has been set.
     */
    private static final long ANIMATE_DURATION = 250L;
    /**
     * A static flag shared by all drag views: it is read and cleared by the next animateToTarget
     * of any of them, so it forces a fade on just one fly-out.
     */
    private static boolean sShortcutRemoved;

    private final ViewGroup mOwner;
    private final View mContent;
    private final Bitmap mBitmap;
    private final ItemInfo mDragInfo;
    private final DragSource mDragSource;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The registration point is the spot in the view held by the touch; translation is the touch
     * point minus this point.
     */
    private int mRegistrationX;
    private int mRegistrationY;
    private View mAnimateTarget;
    private float[] mTargetRegion;
    private float mTargetScale = 1.0f;
    private boolean mFakeTargetMode;
    private boolean mFadeoutMode;
    private boolean mForceFadeOut;
    private boolean mCanceledMode;
    private boolean mNeedFadeOutIfNoParent;
    private boolean mBigFolderAnimStyle;
    private boolean mIsShadowDragView;
    private boolean mMoveOnThreshold;
    private boolean mNeedOffsetCalculation = true;
    private boolean mNeedOutline;
    private boolean mHasDrawn;
    private boolean mTargetAnimating;
    /**
     * True only when an animate target was given while the view was not canceled.
     */
    private boolean mDropSucceeded;
    private boolean mTitleShadow = true;
    private float mDragShadow;
    private float mTitleProgress = 1.0f;
    private Bitmap mOutline;
    protected DragObject mDragGroup;
    private Runnable mOnAnimationEndCallback;
    private Runnable mOnRemoveCallback;
    private float mAnimResponse;

    public DragView(ViewGroup owner, View content, Bitmap bitmap, ItemInfo dragInfo, int registrationX, int registrationY,
                    boolean fromAutoDrag, DragSource dragSource, DragController dragController) {
        super(owner.getContext());
        mOwner = owner;
        mContent = content;
        mBitmap = bitmap;
        mDragInfo = dragInfo;
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
        mDragSource = dragSource;
    }

    /** Adds the view to its owner at the given touch point. */
    public void show(int touchX, int touchY) {
        if (getParent() == null) {
            // The layout size comes from the bitmap; with no bitmap the view is 0x0.
            int width = mBitmap == null ? 0 : mBitmap.getWidth();
            int height = mBitmap == null ? 0 : mBitmap.getHeight();
            mOwner.addView(this, new ViewGroup.LayoutParams(width, height));
        }
        // Moves the view even when it was already attached, so calling show again just repositions
        // it.
        move(touchX, touchY);
    }

    public void move(int touchX, int touchY) {
        // Example: touch (300, 500) with registration (40, 60) gives translation (260, 440).
        setTranslationX(touchX - mRegistrationX);
        setTranslationY(touchY - mRegistrationY);
    }

    public void moveX(int touchX) {
        setTranslationX(touchX - mRegistrationX);
    }

    public void moveY(int touchY) {
        setTranslationY(touchY - mRegistrationY);
    }

    public int getRegistrationX() {
        return mRegistrationX;
    }

    public int getRegistrationY() {
        return mRegistrationY;
    }

    public void setRegistrationX(int registrationX) {
        mRegistrationX = registrationX;
    }

    public void setRegistrationY(int registrationY) {
        mRegistrationY = registrationY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mHasDrawn = true;
        if (mBitmap != null) {
            // The drag shadow dims the bitmap: at 0 it draws with alpha 255, and at 1 with
            // (int)(255 * 0.8) = 204.
            mPaint.setAlpha((int) (255 * (1.0f - mDragShadow * 0.2f)));
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }
        if (mNeedOutline && mOutline != null) {
            // The outline is drawn over the bitmap, and only when it was both asked for and set.
            canvas.drawBitmap(mOutline, 0, 0, null);
        }
    }

    public boolean hasDrawn() {
        return mHasDrawn;
    }

    @Override
    public View getContent() {
        return mContent;
    }

    public ItemInfo getDragInfo() {
        return mDragInfo;
    }

    public DragSource getDragSource() {
        return mDragSource;
    }

    @Override
    public void setNeedFadeOutIfNoParent() {
        mNeedFadeOutIfNoParent = true;
    }

    @Override
    public void setFakeTargetMode() {
        mFakeTargetMode = true;
    }

    @Override
    public void setFadeoutAnimationMode() {
        mFadeoutMode = true;
    }

    public void setForceFadeOut() {
        mForceFadeOut = true;
    }

    public void setCanceledMode() {
        mCanceledMode = true;
    }

    @Override
    public void setFlagBigFolderAnimStyle(boolean flag) {
        mBigFolderAnimStyle = flag;
    }

    @Override
    public boolean setAnimateTarget(View view) {
        mAnimateTarget = view;
        // Success is fixed at call time, so setCanceledMode must come before this call to count.
        mDropSucceeded = view != null && !mCanceledMode;
        return view != null;
    }

    @Override
    public void setTargetScale(float scale) {
        mTargetScale = scale;
    }

    @Override
    public void setAnimDampingAndResponse(float damping, float response) {
        // Only the response is kept, as the animation duration in seconds: 0.35 becomes 350 ms.
        mAnimResponse = response;
    }

    @Override
    public void updateAnimateTarget(View view) {
        mAnimateTarget = view;
    }

    @Override
    public void updateAnimateTarget(float[] invisibleRegion) {
        mTargetRegion = invisibleRegion;
    }

    @Override
    public void setOnAnimationEndCallback(Runnable runnable) {
        mOnAnimationEndCallback = runnable;
    }

    @Override
    public void setOnRemoveCallback(Runnable runnable) {
        mOnRemoveCallback = runnable;
    }

    @Override
    public boolean isTargetAnimating() {
        return mTargetAnimating;
    }

    public boolean isTargetAnimateRunning() {
        return mTargetAnimating;
    }

    @Override
    public boolean isDropSucceeded() {
        return mDropSucceeded;
    }

    public void setDragGroup(DragObject dragObject) {
        mDragGroup = dragObject;
    }

    public void setIsShadowDragView(boolean isShadow) {
        mIsShadowDragView = isShadow;
        // A shadow drag view is drawn at half opacity.
        setAlpha(isShadow ? 0.5f : 1.0f);
    }

    public void setMoveOnThredhold(boolean moveOnThreshold) {
        mMoveOnThreshold = moveOnThreshold;
    }

    public void setNeedOffsetCalculation(boolean need) {
        mNeedOffsetCalculation = need;
    }

    public void setNeedOutline(boolean need) {
        mNeedOutline = need;
        invalidate();
    }

    public void setOutline(Bitmap outline) {
        mOutline = outline;
        invalidate();
    }

    public static void setShortcutRemoved(boolean removed) {
        sShortcutRemoved = removed;
    }

    public void setDragShadow(float shadow) {
        mDragShadow = shadow;
        invalidate();
    }

    public void enableItemTitleShadow(boolean enable) {
        mTitleShadow = enable;
        invalidate();
    }

    public void updateDragViewTitleAndIconMessage(float progress) {
        mTitleProgress = progress;
        invalidate();
    }

    /**
     * Ends the drag view: flies to the animate target's place (or fades out when there is none,
     * when fading was asked for or the shortcut was removed), then removes itself.
     */
    public boolean animateToTarget() {
        // Set first, so onTargetAnimationEnd and forceEndAnimation see the view as in flight.
        mTargetAnimating = true;
        float toX = getTranslationX();
        float toY = getTranslationY();
        float toScale = mTargetScale;
        float toAlpha = 1.0f;
        View target = mAnimateTarget;
        boolean fade = mFadeoutMode || mForceFadeOut || sShortcutRemoved || mCanceledMode
                || (target == null && mNeedFadeOutIfNoParent);
        // The view flies only to a target that is attached to a window; a detached target leads to
        // a fade like the other cases.
        if (target != null && !fade && target.isAttachedToWindow()) {
            int[] targetLoc = new int[2];
            int[] ownerLoc = new int[2];
            target.getLocationInWindow(targetLoc);
            mOwner.getLocationInWindow(ownerLoc);
            // The difference between the window positions of target and owner gives the target's
            // offset inside the owner, which becomes the translation.
            toX = targetLoc[0] - ownerLoc[0];
            toY = targetLoc[1] - ownerLoc[1];
            if (getWidth() > 0 && !mFakeTargetMode) {
                // Scale example: target width 120, view width 160 and target scale 1 give 0.75; in
                // fake target mode, or at zero width, mTargetScale is used as it is.
                toScale = mTargetScale * target.getWidth() / (float) getWidth();
            }
            // A pivot at the top-left corner keeps that corner on the target while the view
            // scales.
            setPivotX(0);
            setPivotY(0);
        } else {
            // A fade keeps the current position and scales to mTargetScale, and only the alpha
            // goes to 0.
            toAlpha = 0.0f;
        }
        // Cleared here, so a removed shortcut forces a fade on only this one animation.
        sShortcutRemoved = false;
        // The duration is the response in milliseconds when it is positive, else 250 ms; the start
        // delay comes from setDropAnimationStartDelay.
        animate().translationX(toX).translationY(toY).scaleX(toScale).scaleY(toScale).alpha(toAlpha)
                .setDuration(mAnimResponse > 0 ? (long) (mAnimResponse * 1000) : ANIMATE_DURATION)
                .setStartDelay(mDropAnimationStartDelay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onTargetAnimationEnd();
                    }
                }).start();
        // True when the view flies to a target, false when it fades out.
        return toAlpha > 0f;
    }

    private void onTargetAnimationEnd() {
        // This guard makes the end handling run once, even when forceEndAnimation and the listener
        // could both reach it.
        if (!mTargetAnimating) {
            return;
        }
        mTargetAnimating = false;
        if (mAnimateTarget != null) {
            // The target is made visible once the view has landed on it.
            mAnimateTarget.setVisibility(VISIBLE);
        }
        if (mOnAnimationEndCallback != null) {
            mOnAnimationEndCallback.run();
        }
        removeSelf();
        if (mDragGroup != null) {
            // The drag's listeners hear once, when the last of its drag views has landed.
            for (DragView view : mDragGroup.getDragViews()) {
                if (view != null && view.mTargetAnimating) {
                    return;
                }
            }
            // This view cleared its own flag above, so when the last view of the group lands, the
            // loop finds no view still flying and the listeners are told.
            mDragGroup.notifyDropAnimationFinish();
        }
    }

    /** Milliseconds that the fly-to-target animation waits before it starts. */
    private long mDropAnimationStartDelay;

    public void setDropAnimationStartDelay(long delay) {
        mDropAnimationStartDelay = delay;
    }

    public long getDropAnimationStartDelay() {
        return mDropAnimationStartDelay;
    }

    /** Jumps the running fly-to-target animation to its end. */
    public void forceEndAnimation() {
        if (mTargetAnimating) {
            // The listener is removed before cancel, so the cancel does not call
            // onTargetAnimationEnd again; it is called directly instead. The properties stay where
            // the animation stopped.
            animate().setListener(null).cancel();
            onTargetAnimationEnd();
        }
    }

    /** Once the shortcut menu's blur has gone, a drag view no longer flying anywhere leaves. */
    public void removeDragViewAfterBlurAnim() {
        // A view that is still flying is left alone; it removes itself when its animation ends.
        if (!mTargetAnimating) {
            removeSelf();
        }
    }

    public void removeSelf() {
        // The parent check makes removeSelf harmless on a view that is already detached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mOnRemoveCallback != null) {
            Runnable callback = mOnRemoveCallback;
            // The callback is cleared before it runs, so it fires at most once, even if removeSelf
            // is called again from inside it.
            mOnRemoveCallback = null;
            callback.run();
        }
    }
}
