package com.miui.home.recents.views;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.launcher.util.SmallWindowConfig;

/**
 * Hover target that splits the top area into two halves and forwards hover and drop to whichever
 * child target was picked last.
 */
public class RecentsTopWindowDoubleDropTarget extends RecentsTopWindowCrop {
    protected boolean mIsSupportMiniSmallWindow = false;
    protected boolean mIsSupportWorldcirculate = false;
    private RecentsTopWindowDropTargetInterface mActiveDropTarget;
    private RecentsTopWindowDropTargetSmallWindow mDropTargetSmallWindow;
    private RecentsTopWindowDropTargetWorldCirculate mDropTargetWorldCirculate;

    public RecentsTopWindowDoubleDropTarget(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RecentsTopWindowDoubleDropTarget(Context context, AttributeSet attributeSet, int i) {
        this(context, attributeSet, i, 0);
    }

    public RecentsTopWindowDoubleDropTarget(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    protected void onFinishInflate() {
        this.mDropTargetWorldCirculate = (RecentsTopWindowDropTargetWorldCirculate) findViewById(R.id.recents_top_window_drop_target_world_circluate);
        this.mDropTargetSmallWindow = (RecentsTopWindowDropTargetSmallWindow) findViewById(R.id.recents_top_window_drop_target_small_windowe);
        // The small window target starts the window through this view, so the link must be set
        // before any drop reaches it.
        this.mDropTargetSmallWindow.setRecentsTopWindowCrop(this);
        super.onFinishInflate();
    }

    public boolean isToHoverState(float f, float f2, float f3) {
        boolean isToHoverState = super.isToHoverState(f, f2, f3);
        boolean z = true;
        // Hovering also needs the third argument below 2 dp; for example at density 3.0 the limit
        // is 6 px.
        boolean z2 = isToHoverState && f3 < getResources().getDisplayMetrics().density * 2.0f;
        // Left half of the screen targets world circulate, right half the small window
        boolean z3 = f / this.mScreenWidth < 0.5f;
        // Hover holds only when that check passes and the half under the finger belongs to a
        // supported target.
        if (!z2 || ((!z3 || !this.mIsSupportWorldcirculate) && (z3 || !this.mIsSupportMiniSmallWindow))) {
            z = false;
        }
        // mLastCropStatus becomes 1 only when the active child target actually changed.
        if (z && innerStateChanged(z3)) {
            this.mLastCropStatus = 1;
        }
        return z;
    }

    public void onNear(float f, float f2) {
    }

    public void onShow(boolean z) {
        Log.d(this.TAG, "onShow");
        if (z) {
            animate().alpha(1.0f).setDuration(200).start();
        }
        setViewAlpha(this, 1.0f);
        this.mDropTargetWorldCirculate.onShow(z);
        this.mDropTargetSmallWindow.onShow(z);
        // Cleared so the next hover picks a child target again.
        this.mActiveDropTarget = null;
    }

    protected boolean innerStateChanged(boolean z) {
        // True on entering the left half from any other target, or on entering the right half from
        // world circulate, when the side entered is supported.
        boolean z2 = (z && this.mIsSupportWorldcirculate && this.mActiveDropTarget != this.mDropTargetWorldCirculate) || (!z && this.mIsSupportMiniSmallWindow && this.mActiveDropTarget == this.mDropTargetWorldCirculate);
        // A null target is always filled, even when the return value is false, so onHover and
        // onDrop have a target after the first hover.
        if (z2 || this.mActiveDropTarget == null) {
            if (z) {
                this.mActiveDropTarget = this.mDropTargetWorldCirculate;
            } else {
                this.mActiveDropTarget = this.mDropTargetSmallWindow;
            }
        }
        return z2;
    }

    public void onHover(float f, float f2) {
        // Throws if no hover has chosen a target since onShow or initDropTarget cleared it.
        this.mActiveDropTarget.onHover(f, f2);
        // Reset the target that is not hovered
        if (this.mActiveDropTarget == this.mDropTargetSmallWindow) {
            this.mDropTargetWorldCirculate.onShow(false);
        } else {
            this.mDropTargetSmallWindow.onShow(false);
        }
    }

    public void onDrop(RectF rectF, ActivityManager.RunningTaskInfo runningTaskInfo) {
        // Relies on the same rule as onHover: a hover must have set the active target first.
        this.mActiveDropTarget.onDrop(rectF, runningTaskInfo);
    }

    public void updateDropTargetConfiguration() {
        this.mDropTargetWorldCirculate.updateDropTargetConfiguration();
        this.mDropTargetSmallWindow.updateDropTargetConfiguration();
        this.mWidth = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_width);
        this.mHeight = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_height);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_height_padding_vertical);
        int dimensionPixelSize2 = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_height_padding_horizontal);
        setPadding(dimensionPixelSize2, dimensionPixelSize, dimensionPixelSize2, dimensionPixelSize);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mDropTargetWorldCirculate.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_height);
        this.mDropTargetWorldCirculate.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) this.mDropTargetSmallWindow.getLayoutParams();
        layoutParams2.width = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_width);
        layoutParams2.height = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_height);
        this.mDropTargetSmallWindow.setLayoutParams(layoutParams2);
    }

    public void resetDropTarget() {
        this.mDropTargetWorldCirculate.resetDropTarget();
        this.mDropTargetSmallWindow.resetDropTarget();
        animate().cancel();
    }

    public void initDropTarget(boolean z, boolean z2) {
        this.mDropTargetWorldCirculate.initDropTarget(z, z2);
        this.mDropTargetSmallWindow.initDropTarget(z, z2);
        // Small windows need both the config flag and the caller's first flag; world circulate
        // depends on the second flag alone.
        this.mIsSupportMiniSmallWindow = SmallWindowConfig.isSupportSmallWindow() && z;
        this.mIsSupportWorldcirculate = z2;
        // Stays invisible until onShow fades it in.
        setAlpha(0.0f);
        this.mActiveDropTarget = null;
        if (!this.mIsLandscape) {
            // The hover area is the top 25.5% of the screen in portrait and 36.3% in landscape; at
            // a height of 2400 px the portrait area is 612 px.
            this.mHoverBound.set(0.0f, 0.0f, this.mScreenWidth, this.mScreenHeight * 0.255f);
        } else {
            this.mHoverBound.set(0.0f, 0.0f, this.mScreenWidth, this.mScreenHeight * 0.363f);
        }
    }

    public RectF getAppToWorldCirculateRectF() {
        return this.mDropTargetWorldCirculate.getAppToWorldCirculateRectF();
    }
}
