/*
 * A FrameLayout that sends every frame change through AutoLayoutAnimation.setFrame, passing itself
 * as the HostView that the helper can call back into. Auto-layout animation is always reported as
 * enabled, and setEnableAutoLayoutAnimation has no effect. The skip-next flag is the only
 * animation state it keeps, and it never holds a ghost view.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miui.home.common.autolayout.GhostView;
import com.miui.home.common.animate.AutoLayoutAnimation.HostView;
import com.miui.home.common.animate.AutoLayoutAnimation;

public class WorkspacePreviewItem extends FrameLayout implements HostView {

    /**
     * Starts false, is stored only by setSkipNextAutoLayoutAnimation and is read back through
     * getSkipNextAutoLayoutAnimation.
     */
    private boolean mSkipNextAutoLayoutAnimation = false;

    public WorkspacePreviewItem(Context context) {
        super(context);
    }

    public WorkspacePreviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkspacePreviewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setEnableAutoLayoutAnimation(boolean value) {
    }

    @Override
    public boolean isEnableAutoLayoutAnimation() {
        return true;
    }

    @Override
    public void setSkipNextAutoLayoutAnimation(boolean value) {
        mSkipNextAutoLayoutAnimation = value;
    }

    @Override
    public boolean getSkipNextAutoLayoutAnimation() {
        return mSkipNextAutoLayoutAnimation;
    }

    /**
     * Lets the helper apply the real frame through FrameLayout, skipping the setFrame override
     * below so the call does not loop back into the helper.
     */
    @Override
    public boolean superSetFrame(int left, int top, int right, int bottom) {
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return AutoLayoutAnimation.setFrame(this, left, top, right, bottom);
    }

    @Override
    public void setGhostView(GhostView view) {
    }

    /**
     * Always null because setGhostView discards its argument.
     */
    @Override
    public GhostView getGhostView() {
        return null;
    }
}
