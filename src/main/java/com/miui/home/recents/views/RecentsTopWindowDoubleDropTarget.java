/*
 * Combines two drop targets in the recents top window: a world-circulate target for the left half
 * of the screen and a small-window target for the right half. isToHoverState decides whether a
 * drag is hovering and, through innerStateChanged, which child becomes active. onHover and onDrop
 * then forward to that child. Support flags set in initDropTarget gate each half, and onShow and
 * initDropTarget clear the active child so the next hover picks one again.
 */
package com.miui.home.recents.views;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.launcher.util.SmallWindowConfig;

public class RecentsTopWindowDoubleDropTarget extends RecentsTopWindowCrop {
    /**
     * Set in initDropTarget; each flag gates one half of the screen in isToHoverState and
     * innerStateChanged.
     */
    protected boolean mIsSupportMiniSmallWindow = false;
    protected boolean mIsSupportWorldcirculate = false;
    /**
     * Receives onHover and onDrop; null until a hover assigns it.
     */
    private RecentsTopWindowDropTargetInterface mActiveDropTarget;
    private RecentsTopWindowDropTargetSmallWindow mDropTargetSmallWindow;
    private RecentsTopWindowDropTargetWorldCirculate mDropTargetWorldCirculate;

    public RecentsTopWindowDoubleDropTarget(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RecentsTopWindowDoubleDropTarget(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public RecentsTopWindowDoubleDropTarget(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    protected void onFinishInflate() {
        this.mDropTargetWorldCirculate = (RecentsTopWindowDropTargetWorldCirculate) findViewById(R.id.recents_top_window_drop_target_world_circluate);
        this.mDropTargetSmallWindow = (RecentsTopWindowDropTargetSmallWindow) findViewById(R.id.recents_top_window_drop_target_small_windowe);
        // Back-reference so the small-window child's onDrop can call startSmallWindow on this
        // view.
        this.mDropTargetSmallWindow.setRecentsTopWindowCrop(this);
        super.onFinishInflate();
    }

    public boolean isToHoverState(float x, float y, float velocity) {
        boolean isToHoverState = super.isToHoverState(x, y, velocity);
        boolean isHover = true;
        // Hovering also needs the velocity below 2 dp; for example at density 3.0 the limit
        // is 6 px.
        boolean isSlowInBound = isToHoverState && velocity < getResources().getDisplayMetrics().density * 2.0f;
        // Left half of the screen targets world circulate, right half the small window
        boolean isLeftHalf = x / this.mScreenWidth < 0.5f;
        // Hover needs a slow, in-bound drag plus support for the half under the finger; for
        // example x = 300 on a 1080 px screen gives 0.28, the left half, so the world-circulate
        // flag must be set.
        if (!isSlowInBound || ((!isLeftHalf || !this.mIsSupportWorldcirculate) && (isLeftHalf || !this.mIsSupportMiniSmallWindow))) {
            isHover = false;
        }
        // mLastCropStatus becomes SHOW only when the active child target actually changed.
        if (isHover && innerStateChanged(isLeftHalf)) {
            this.mLastCropStatus = TOP_WINDOW_CROP_STATUS_SHOW;
        }
        return isHover;
    }

    public void onNear(float nearDistanceScale, float cropScale) {
    }

    /**
     * The 200 ms fade runs only when isAnim is true; both children return to their idle look
     * either way.
     */
    public void onShow(boolean isAnim) {
        Log.d(this.TAG, "onShow");
        if (isAnim) {
            animate().alpha(1.0f).setDuration(200).start();
        }
        setViewAlpha(this, 1.0f);
        this.mDropTargetWorldCirculate.onShow(isAnim);
        this.mDropTargetSmallWindow.onShow(isAnim);
        // Cleared so the next hover picks the active child again.
        this.mActiveDropTarget = null;
    }

    /**
     * A change is reported when a supported half differs from the current child: from world
     * circulate to the right half, or from anything else to the left half. With no child yet, one
     * is still assigned, but a first hover on the right half returns false because null is not the
     * world-circulate target.
     */
    protected boolean innerStateChanged(boolean isLeftHalf) {
        boolean isChanged = (isLeftHalf && this.mIsSupportWorldcirculate && this.mActiveDropTarget != this.mDropTargetWorldCirculate) || (!isLeftHalf && this.mIsSupportMiniSmallWindow && this.mActiveDropTarget == this.mDropTargetWorldCirculate);
        if (isChanged || this.mActiveDropTarget == null) {
            if (isLeftHalf) {
                this.mActiveDropTarget = this.mDropTargetWorldCirculate;
            } else {
                this.mActiveDropTarget = this.mDropTargetSmallWindow;
            }
        }
        return isChanged;
    }

    public void onHover(float hoverDistanceScale, float cropScale) {
        // Relies on isToHoverState having assigned mActiveDropTarget since the last onShow or
        // initDropTarget.
        this.mActiveDropTarget.onHover(hoverDistanceScale, cropScale);
        // Reset the target that is not hovered
        if (this.mActiveDropTarget == this.mDropTargetSmallWindow) {
            this.mDropTargetWorldCirculate.onShow(false);
        } else {
            this.mDropTargetSmallWindow.onShow(false);
        }
    }

    public void onDrop(RectF rectF, ActivityManager.RunningTaskInfo runningTaskInfo) {
        // The drop action follows whichever half was hovered last.
        this.mActiveDropTarget.onDrop(rectF, runningTaskInfo);
    }

    public void updateDropTargetConfiguration() {
        this.mDropTargetWorldCirculate.updateDropTargetConfiguration();
        this.mDropTargetSmallWindow.updateDropTargetConfiguration();
        // Both children get the same item size; the container's crop size and padding come from
        // separate dimensions.
        this.mWidth = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_width);
        this.mHeight = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_height);
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_height_padding_vertical);
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_height_padding_horizontal);
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        FrameLayout.LayoutParams worldCirculateLayoutParams = (FrameLayout.LayoutParams) this.mDropTargetWorldCirculate.getLayoutParams();
        worldCirculateLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_width);
        worldCirculateLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_height);
        this.mDropTargetWorldCirculate.setLayoutParams(worldCirculateLayoutParams);
        FrameLayout.LayoutParams smallWindowLayoutParams = (FrameLayout.LayoutParams) this.mDropTargetSmallWindow.getLayoutParams();
        smallWindowLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_width);
        smallWindowLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_height);
        this.mDropTargetSmallWindow.setLayoutParams(smallWindowLayoutParams);
    }

    public void resetDropTarget() {
        this.mDropTargetWorldCirculate.resetDropTarget();
        this.mDropTargetSmallWindow.resetDropTarget();
        animate().cancel();
    }

    public void initDropTarget(boolean isSupportMiniSmallWindow, boolean isSupportWorldcirculate) {
        this.mDropTargetWorldCirculate.initDropTarget(isSupportMiniSmallWindow, isSupportWorldcirculate);
        this.mDropTargetSmallWindow.initDropTarget(isSupportMiniSmallWindow, isSupportWorldcirculate);
        // Small windows also need platform support from SmallWindowConfig; the world-circulate
        // flag is taken as passed.
        this.mIsSupportMiniSmallWindow = SmallWindowConfig.isSupportSmallWindow() && isSupportMiniSmallWindow;
        this.mIsSupportWorldcirculate = isSupportWorldcirculate;
        setAlpha(0.0f);
        this.mActiveDropTarget = null;
        // The hover region is a full-width top strip: 25.5% of screen height in portrait and 36.3%
        // in landscape, so 612 px or about 871 px on a 2400 px tall screen.
        if (!this.mIsLandscape) {
            this.mHoverBound.set(0.0f, 0.0f, this.mScreenWidth, this.mScreenHeight * 0.255f);
        } else {
            this.mHoverBound.set(0.0f, 0.0f, this.mScreenWidth, this.mScreenHeight * 0.363f);
        }
    }

    public RectF getAppToWorldCirculateRectF() {
        return this.mDropTargetWorldCirculate.getAppToWorldCirculateRectF();
    }
}
