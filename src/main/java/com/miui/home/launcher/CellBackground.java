/*
 * A drawable placeholder view whose bounds pass through AutoLayoutAnimation. setFrame hands each
 * new bounds to AutoLayoutAnimation with this view as host, and superSetFrame exposes the plain
 * View frame change. The enable flag, skip-next flag and ghost view are state kept here for that
 * host interface.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.home.common.animate.AutoLayoutAnimation;
import com.miui.home.common.autolayout.GhostView;

/**
 * The placeholder drawn in the cell where a dragged item would land; moves to its new cell with the
 * auto-layout animation.
 */
public class CellBackground extends ImageView implements AutoLayoutAnimation.HostView {
    private boolean mInDock;
    private boolean mSkipNextAutoLayoutAnimation;
    private boolean mEnableAutoLayoutAnimation = true;
    private GhostView mGhostView;

    public CellBackground(Context context) {
        this(context, null);
    }

    public CellBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageDrawable(GridCell gridCell) {
        super.setImageDrawable(gridCell);
    }

    public void setInDock(boolean inDock) {
        mInDock = inDock;
    }

    @Override
    public void setEnableAutoLayoutAnimation(boolean enable) {
        mEnableAutoLayoutAnimation = enable;
    }

    @Override
    public boolean isEnableAutoLayoutAnimation() {
        return mEnableAutoLayoutAnimation;
    }

    @Override
    public void setSkipNextAutoLayoutAnimation(boolean skip) {
        // Kept until changed; nothing in this class resets it after a frame change.
        mSkipNextAutoLayoutAnimation = skip;
    }

    @Override
    public boolean getSkipNextAutoLayoutAnimation() {
        return mSkipNextAutoLayoutAnimation;
    }

    @Override
    public boolean superSetFrame(int left, int top, int right, int bottom) {
        // Bypasses the override below, so a caller can apply bounds without going through
        // AutoLayoutAnimation again.
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Every layout pass lands here, so all frame changes, not only animated ones, go through
        // AutoLayoutAnimation.
        return AutoLayoutAnimation.setFrame(this, left, top, right, bottom);
    }

    @Override
    public void setGhostView(GhostView view) {
        mGhostView = view;
    }

    @Override
    public GhostView getGhostView() {
        return mGhostView;
    }
}
