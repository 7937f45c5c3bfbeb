/*
 * Mirrors its drag calls onto an optional shadow DragView, so position, drag group, outline,
 * animation modes and removal stay in step for both views. Whether this view or the shadow is
 * shown depends on the dragged bottom edge: at or below mDockAreaTop this view shows and the
 * shadow hides, and above it the shadow shows instead. Every visibility check compares against
 * mDockAreaTop, which stays 0 until setDockAreaTop is called, so any non-negative bottom counts as
 * over the dock until then. setShadowView is the only way to attach the shadow.
 */
package com.miui.home.launcher.laptop.drag;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragObject;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.launcher.DragView;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.ShortcutIcon;

public class LaptopDragView extends DragView {
    private int mDockAreaTop;
    private boolean mHasInvalidated = false;
    private DragView mShadowDragView;

    public LaptopDragView(ViewGroup viewGroup, View sourceView, Bitmap bitmap, ItemInfo itemInfo, int i, int i2, boolean z, DragSource dragSource, DragController dragController) {
        super(viewGroup, sourceView, bitmap, itemInfo, i, i2, z, dragSource, dragController);
    }

    /**
     * Takes a bottom-edge y and is true at or below the dock top, for example a dock top of 900
     * with a bottom of 950 gives true.
     */
    public boolean isIntersectWithDock(int i) {
        return i >= this.mDockAreaTop;
    }

    @Override
    public void updateAnimateTarget(View view) {
        super.updateAnimateTarget(view);
    }

    public void setShadowView(DragView dragView) {
        this.mShadowDragView = dragView;
        if (dragView != null) {
            // Flags the attached view as a shadow; passing null detaches without touching the old
            // shadow.
            dragView.setIsShadowDragView(true);
        }
    }

    public DragView getShadowDragView() {
        return this.mShadowDragView;
    }

    public void setDockAreaTop(int i) {
        this.mDockAreaTop = i;
    }

    @Override
    public void initRegistrationOffset(int i, int i2, int i3, int i4) {
        super.initRegistrationOffset(i, i2, i3, i4);
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            // Copies the offsets only after super has computed them, so both views hold the same
            // touch anchor.
            dragView.setRegistrationX(getRegistrationX());
            this.mShadowDragView.setRegistrationY(getRegistrationY());
        }
    }

    @Override
    public void setDragGroup(DragObject dragObject) {
        super.setDragGroup(dragObject);
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            dragView.setDragGroup(dragObject);
        }
    }

    @Override
    public void setTranslationY(float f) {
        if (this.mShadowDragView != null) {
            // The bottom edge is the height plus the new translation and is checked before super
            // applies it, for example a height of 120 and f of 800 give 920, which is at or below
            // a dock top of 900, so this view shows.
            updateDragViewVisibility(isIntersectWithDock((int) (((float) getHeight()) + f)));
        }
        super.setTranslationY(f);
    }

    @Override
    public void setNeedOutline(boolean z) {
        super.setNeedOutline(z);
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            dragView.setNeedOutline(z);
        }
    }

    @Override
    public void setOutline(Bitmap bitmap) {
        super.setOutline(bitmap);
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            dragView.setOutline(bitmap);
        }
    }

    @Override
    public boolean hasDrawn() {
        if (super.hasDrawn()) {
            return true;
        }
        DragView dragView = this.mShadowDragView;
        // Counts as drawn once either this view or its shadow has drawn.
        return (dragView == null || !dragView.hasDrawn()) ? false : true;
    }

    @Override
    public void showWithAnim(float f, float f2, int i, int i2, int i3, int i4, DragAnimFinishedListener dragAnimFinishedListener) {
        super.showWithAnim(f, f2, i, i2, i3, i4, dragAnimFinishedListener);
        if (this.mShadowDragView != null) {
            // Picks the starting view from the current translation before the shadow starts the
            // same animation.
            updateDragViewVisibility(isIntersectWithDock((int) (getTranslationY() + ((float) getHeight()))));
            this.mShadowDragView.showWithAnim(f, f2, i, i2, i3, i4, dragAnimFinishedListener);
        }
    }

    @Override
    public void moveOnThredhold(boolean z) {
        this.mShadowDragView.setMoveOnThredhold(z);
        // Only the first call invalidates the shadow, since this class never clears the flag.
        if (!this.mHasInvalidated) {
            this.mShadowDragView.invalidate();
            this.mHasInvalidated = true;
        }
    }

    @Override
    public void moveX(int i) {
        super.moveX(i);
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            dragView.moveX(i);
        }
    }

    @Override
    public void moveY(int i) {
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            dragView.moveY(i);
            // The bottom edge here is the move target minus the drag group's y offset plus the
            // height, for example 1000 - 60 + 120 gives 1060.
            updateDragViewVisibility(isIntersectWithDock(i - this.mDragGroup.yOffset + getHeight()));
        }
        // The shadow moves and visibility is settled before this view moves.
        super.moveY(i);
    }

    /**
     * true shows this view (VISIBLE is 0), hides the shadow (INVISIBLE is 4) and sets
     * move-on-threshold; false does the reverse and leaves that flag alone.
     */
    public void updateDragViewVisibility(boolean z) {
        if (!z) {
            this.mShadowDragView.setVisibility(0);
            setVisibility(4);
            return;
        }
        setVisibility(0);
        this.mShadowDragView.setVisibility(4);
        setMoveOnThredhold(true);
    }

    public boolean setAnimateTarget(View view) {
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            dragView.setAnimateTarget(view);
            // A target icon in the hotseat forces this view to show rather than the shadow.
            if ((view instanceof ShortcutIcon) && ((ShortcutIcon) view).isInHotSeat()) {
                updateDragViewVisibility(true);
            }
        }
        return super.setAnimateTarget(view);
    }

    @Override
    public void setFadeoutAnimationMode() {
        super.setFadeoutAnimationMode();
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            dragView.setFadeoutAnimationMode();
        }
    }

    @Override
    public void setFakeTargetMode() {
        super.setFakeTargetMode();
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            dragView.setFakeTargetMode();
        }
    }

    @Override
    public void setCanceledMode() {
        super.setCanceledMode();
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            dragView.setCanceledMode();
        }
    }

    public void removeSelf() {
        super.removeSelf();
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            dragView.removeSelf();
        }
    }

    public boolean animateToTarget() {
        // The shadow gets the target location and scale fields as they stand after super's call;
        // the return value is this view's result only.
        boolean animateToTarget = super.animateToTarget();
        DragView dragView = this.mShadowDragView;
        if (dragView != null) {
            dragView.setShadowTargetLoc(this.mShadowTargetLoc);
            this.mShadowDragView.setShadowTargetScale(this.mShadowTargetScale);
            this.mShadowDragView.animateToTarget();
        }
        return animateToTarget;
    }
}
