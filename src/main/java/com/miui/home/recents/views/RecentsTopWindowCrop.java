/*
 * Runs the window shown at the top of the screen while an app is dragged up, and hands a drop to a
 * small freeform window. initTopWindowCrop resets the status to UNDEFINED, empties mNearBound and
 * mHoverBound and calls initDropTarget; updateState then tests each drag position against those
 * bounds, calls the onShow, onNear or onHover hook on each status change, tells any listener and
 * returns a code the caller uses to react to entering or leaving hold. exitTopWindowCrop fades the
 * window out and resetTopWindowCrop cancels animations and calls resetDropTarget. startSmallWindow
 * picks a start position and calls a platform multi-window method by reflection.
 */
package com.miui.home.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.launcher.utils.MiuiWindowManagerUtils;
import com.miui.launcher.utils.ReflectUtils;

/**
 * Window shown at the top of the screen while an app is dragged up by gesture. Subclasses are the
 * drop targets: the drag position moves them through show, near (drag) and hover (hold) states,
 * and a drop hands the task to the target.
 */
public abstract class RecentsTopWindowCrop extends FrameLayout implements RecentsTopWindowDropTargetInterface {
    /**
     * Status values kept in mLastCropStatus; UNDEFINED means no update since init.
     */
    protected static int TOP_WINDOW_CROP_STATUS_DRAG = 2;
    protected static int TOP_WINDOW_CROP_STATUS_HOLD = 3;
    protected static int TOP_WINDOW_CROP_STATUS_SHOW = 1;
    protected static int TOP_WINDOW_CROP_STATUS_UNDEFINED = -1;
    /**
     * Read once when the class loads, not per drag.
     */
    protected static boolean sIsSupportStartSmallWithPosition = RecentsAndFSGestureUtils.isSupportStartSmallWithPosition();
    /**
     * Codes returned by updateState.
     */
    public static int DEFAULT = 0;
    public static int ENTER_HOLD_STATE = 1;
    public static int EXIT_HOLD_STATE = 2;
    /**
     * Includes the subclass name so log lines show which target wrote them.
     */
    protected final String TAG = "RecentsTopWindowCrop_" + getClass().getSimpleName();
    protected Interpolator mDecelerateInterpolator = new DecelerateInterpolator(1.5f);
    protected boolean mIsFirstAnim;
    protected boolean mIsInit;
    protected boolean mIsLandscape;
    protected boolean mIsSupportMiniSmallWindow;
    protected boolean mIsSupportWorldcirculate;
    protected int mLastCropStatus;
    /**
     * 1 only while in hold, 0 otherwise.
     */
    protected int mOpenContent;
    protected int mScreenHeight;
    protected int mScreenWidth;
    /** Size of the window, set by the drop targets from their dimensions. */
    protected int mWidth;
    protected int mHeight;
    /** Screen areas where a drag is near the target and where it hovers (holds) over it. */
    protected final RectF mNearBound = new RectF();
    protected final RectF mHoverBound = new RectF();
    /**
     * Optional; a null listener is skipped in updateState.
     */
    private OnStateChangedListener mOnStateChangedListener;

    /** Told of each crop status change, with the old and the new status. */
    public interface OnStateChangedListener {
        void onStateChanged(int oldStatus, int newStatus);
    }

    public RecentsTopWindowCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mLastCropStatus = TOP_WINDOW_CROP_STATUS_UNDEFINED;
        this.mOpenContent = 0;
        this.mIsInit = false;
        this.mIsSupportMiniSmallWindow = false;
        this.mIsSupportWorldcirculate = false;
        this.mIsFirstAnim = true;
        Utilities.closeForceDarkAllowed(this);
    }

    public RecentsTopWindowCrop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mLastCropStatus = TOP_WINDOW_CROP_STATUS_UNDEFINED;
        this.mOpenContent = 0;
        this.mIsInit = false;
        this.mIsSupportMiniSmallWindow = false;
        this.mIsSupportWorldcirculate = false;
        this.mIsFirstAnim = true;
        Utilities.closeForceDarkAllowed(this);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Loads the drop target's configuration once the children exist.
        updateTopWindowConfiguration();
    }

    /** Layout of the crop window: mWidth by mHeight at the top centre of the screen. */
    public WindowManager.LayoutParams getLayoutParamForWindow() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(mWidth, mHeight,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                PixelFormat.RGBA_8888);
        MiuiWindowManagerUtils.addExtraFlag(lp, 268435456);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        lp.setTitle("home_top_window_crop");
        return lp;
    }

    /**
     * Configuration reload used by both onFinishInflate and updateConfiguration.
     */
    public void updateTopWindowConfiguration() {
        updateDropTargetConfiguration();
    }

    /** Reloads the sizes and resources and resizes the window when it is shown. */
    public void updateConfiguration() {
        updateTopWindowConfiguration();
        // WindowManager rejects updateViewLayout for a view it does not hold, so the resize runs
        // only while attached.
        if (isAttachedToWindow()) {
            getContext().getSystemService(WindowManager.class).updateViewLayout(this, getLayoutParamForWindow());
        }
    }

    public void initTopWindowCrop(boolean isLandscape, int screenWidth, int screenHeight, boolean isSupportMiniSmallWindow, boolean isSupportWorldcirculate) {
        Log.d(TAG, "initTopWindowCrop");
        mIsInit = true;
        mIsFirstAnim = true;
        // UNDEFINED makes the next updateState enter show first.
        mLastCropStatus = TOP_WINDOW_CROP_STATUS_UNDEFINED;
        mOpenContent = 0;
        mIsLandscape = isLandscape;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mIsSupportMiniSmallWindow = isSupportMiniSmallWindow;
        mIsSupportWorldcirculate = isSupportWorldcirculate;
        // RectF.contains is false for an empty rectangle, so until the bounds are filled every
        // update resolves to show.
        mNearBound.setEmpty();
        mHoverBound.setEmpty();
        initDropTarget(isSupportMiniSmallWindow, isSupportWorldcirculate);
    }

    public void resetTopWindowCrop() {
        Log.d(TAG, "resetTopWindowCrop");
        mIsInit = false;
        mIsFirstAnim = true;
        mOpenContent = 0;
        resetDropTarget();
        animate().cancel();
    }

    /** Whether the drag at (x, y) moving at the given velocity holds over the target. */
    public boolean isToHoverState(float x, float y, float velocity) {
        return mHoverBound.contains(x, y);
    }

    /**
     * Moves the target to the status that the drag position gives: hover (hold) before near
     * (drag), else show. Returns ENTER_HOLD_STATE on entering hold, EXIT_HOLD_STATE on leaving it,
     * DEFAULT otherwise.
     */
    public int updateState(float x, float y, float velocity) {
        // Kept before the UNDEFINED promotion below, so the listener receives -1 as the old status
        // on the first update.
        int oldStatus = mLastCropStatus;
        if (mLastCropStatus == TOP_WINDOW_CROP_STATUS_UNDEFINED) {
            // The first show fades the target in; later returns to show only move its content.
            onShow(mIsFirstAnim);
            mIsFirstAnim = false;
            mLastCropStatus = TOP_WINDOW_CROP_STATUS_SHOW;
        }
        int status;
        // Hover is tested first, so where both bounds overlap the target holds rather than nears.
        if (isToHoverState(x, y, velocity)) {
            status = TOP_WINDOW_CROP_STATUS_HOLD;
            if (mLastCropStatus != status) {
                // The hooks run only on a change into the status, not on each move within it.
                onHover(boundDistanceScale(mHoverBound, y), 1.0f);
            }
        } else if (mNearBound.contains(x, y)) {
            status = TOP_WINDOW_CROP_STATUS_DRAG;
            if (mLastCropStatus != status) {
                onNear(boundDistanceScale(mNearBound, y), 1.0f);
            }
        } else {
            status = TOP_WINDOW_CROP_STATUS_SHOW;
            if (mLastCropStatus != status) {
                onShow(false);
            }
        }
        // Taken before mLastCropStatus is overwritten; after the UNDEFINED promotion the
        // comparison is against show.
        boolean wasHold = mLastCropStatus == TOP_WINDOW_CROP_STATUS_HOLD;
        boolean changed = mLastCropStatus != status;
        mLastCropStatus = status;
        mOpenContent = status == TOP_WINDOW_CROP_STATUS_HOLD ? 1 : 0;
        // Example: the first update landing in the show area calls the listener with (-1, 1) yet
        // returns DEFAULT, because the promotion already set show.
        if (oldStatus != status && mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(oldStatus, status);
        }
        if (!changed) {
            return DEFAULT;
        }
        if (status == TOP_WINDOW_CROP_STATUS_HOLD) {
            return ENTER_HOLD_STATE;
        }
        // Leaving hold for drag or show returns EXIT_HOLD_STATE; other changes return DEFAULT.
        return wasHold ? EXIT_HOLD_STATE : DEFAULT;
    }

    /** How far y lies inside the bound from its bottom edge, 0 at the edge and 1 at the top. */
    private static float boundDistanceScale(RectF bound, float y) {
        // Example: a bound from top 0 to bottom 400 with y = 100 gives (400 - 100) / 400 = 0.75; y
        // outside is clamped to 0 or 1, and an empty bound gives 0.
        return bound.height() > 0 ? Math.max(0, Math.min(1, (bound.bottom - y) / bound.height())) : 0;
    }

    public void startTopWindow(RectF rectF, ActivityManager.RunningTaskInfo runningTaskInfo) {
        // The drop is passed to the drop target's onDrop hook.
        onDrop(rectF, runningTaskInfo);
    }

    public void exitTopWindowCrop(Runnable completeRunnable) {
        mIsInit = false;
        // With full animations the runnable waits for a 150 ms fade; with simple animations it
        // runs at once after hiding.
        if (!DeviceLevelUtils.isUseSimpleAnim()) {
            animate().alpha(0.0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (completeRunnable != null) {
                        completeRunnable.run();
                    }
                    // Cleared so a later animate() on this view does not rerun completeRunnable.
                    animate().setListener(null);
                }
            }).start();
            return;
        }
        animate().cancel();
        setAlpha(0.0f);
        if (completeRunnable != null) {
            completeRunnable.run();
        }
    }

    public void setViewAlpha(View view, float alpha) {
        setViewAlpha(view, alpha, 0);
    }

    public void setViewAlpha(View view, float alpha, long delay) {
        // At the target alpha any running fade is cancelled; otherwise the time is 250 ms times
        // the change, so 0 to 0.8 takes 200 ms.
        if (view.getAlpha() == alpha) {
            view.animate().cancel();
            view.setAlpha(alpha);
        } else {
            view.animate().alpha(alpha).setDuration((long) (((float) 250) * Math.abs(alpha - view.getAlpha()))).setStartDelay(delay).setInterpolator(this.mDecelerateInterpolator).start();
        }
    }

    public boolean isInHoldState() {
        // Needs an initialised window as well as hold status and open content.
        return this.mIsInit && this.mLastCropStatus == TOP_WINDOW_CROP_STATUS_HOLD && this.mOpenContent != 0;
    }

    public RectF getAppToWorldCirculateRectF() {
        // No circulate rectangle by default.
        return null;
    }

    public boolean isInit() {
        return this.mIsInit;
    }

    public void startSmallWindow(RectF clipRect, ActivityManager.RunningTaskInfo taskInfo) {
        // A null rectangle starts nothing.
        if (clipRect != null) {
            // Position 0 when position start is unsupported or in landscape; otherwise 2 if the
            // rectangle's centre is on the right half, else 1. With width 1080, a centre x of 700
            // is at least 540, so 2.
            int position = (!sIsSupportStartSmallWithPosition || this.mIsLandscape) ? 0 : clipRect.centerX() >= ((float) this.mScreenWidth) / 2.0f ? 2 : 1;
            // The shell-feature path passes the task id; the other path passes the context
            // instead.
            if (SmallWindowConfig.hasShellFeature()) {
                startSmallWindowAtLeastUAndOnShellFeature(position, clipRect, taskInfo);
            } else {
                startSmallWindowBeforeUOrNotOnShellFeature(position, clipRect);
            }
        }
    }

    private void startSmallWindowAtLeastUAndOnShellFeature(int position, RectF clipRect, ActivityManager.RunningTaskInfo taskInfo) {
        try {
            // Only ClassNotFoundException is caught and printed here; on this path position 0 is
            // sent as 2.
            ReflectUtils.callStaticMethod(Class.forName("android.util.MiuiMultiWindowUtils"),
                    Integer.TYPE, "startSmallFreeformForRecent", new Class[]{
                            Integer.TYPE,
                            Integer.TYPE,
                            Rect.class
                    },
                    taskInfo.taskId,
                    position == 0 ? 2 : position,
                    new Rect(
                            (int) clipRect.left,
                            (int) clipRect.top,
                            (int) clipRect.right,
                            (int) clipRect.bottom));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startSmallWindowBeforeUOrNotOnShellFeature(int position, RectF clipRect) {
        // Position 0 uses the overload without a position argument.
        if (position != 0) {
            try {
                ReflectUtils.callStaticMethod(Class.forName("android.util.MiuiMultiWindowUtils"),
                        Integer.TYPE, "startSmallFreeform", new Class[]{
                                Context.class,
                                Rect.class,
                                Integer.TYPE
                        },
                        getContext(),
                        new Rect(
                                (int) clipRect.left,
                                (int) clipRect.top,
                                (int) clipRect.right,
                                (int) clipRect.bottom),
                        position);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                ReflectUtils.callStaticMethod(Class.forName("android.util.MiuiMultiWindowUtils"),
                        Integer.TYPE, "startSmallFreeform", new Class[]{
                                Context.class,
                                Rect.class
                        },
                        getContext(),
                        new Rect(
                                (int) clipRect.left,
                                (int) clipRect.top,
                                (int) clipRect.right,
                                (int) clipRect.bottom));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 1 while the target is in hold, 0 otherwise.
     */
    public int getOpenContent() {
        return this.mOpenContent;
    }
}
