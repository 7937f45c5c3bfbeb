package com.miui.home.launcher;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.launcher.multiselect.TopMenuContainer;
import com.miui.home.launcher.multiselect.TopMenuState;

/**
 * A button of the drop target bar that items can be dragged onto (uninstall, delete): shows its
 * drag-over state while a drag is over it and is shown or hidden with the bar.
 */
public abstract class ButtonDropTarget extends TopMenuContainer implements DropTarget {
    public static final TimeInterpolator sInterpolator = new DecelerateInterpolator(1.5f);

    protected BaseLauncher mLauncher;
    private DropTargetBar mDropTargetBar;
    private boolean mActive;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = context instanceof BaseLauncher ? (BaseLauncher) context : null;
    }

    public BaseLauncher getLauncher() {
        return mLauncher;
    }

    public void setDropTargetBar(DropTargetBar dropTargetBar) {
        mDropTargetBar = dropTargetBar;
    }

    public DropTargetBar getDropTargetBar() {
        return mDropTargetBar;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    /** Keeps the button clear of the status bar. */
    public void setPaddingTop() {
        setPadding(getPaddingLeft(), DeviceConfig.getStatusBarHeight(), getPaddingRight(), getPaddingBottom());
    }

    public void showIfNeed() {
        if (mActive) {
            changeToNormalState(true);
        }
    }

    public void hideIfNeed() {
        changeToGoneState(true);
    }

    /** Blurs what is behind the button, or clears the blur. */
    public void dealWithViewBlur(boolean blur) {
        setRenderEffect(blur ? RenderEffect.createBlurEffect(25f, 25f, Shader.TileMode.CLAMP) : null);
    }

    /** The state the button shows while a drag is over it. */
    protected abstract TopMenuState getDragOverState();

    // The drop target calls come in as IDragObject and go on to the DragObject forms that the
    // buttons override.

    @Override
    public boolean isDropEnabled() {
        return mActive && getVisibility() == VISIBLE;
    }

    @Override
    public boolean acceptDrop(IDragObject dragObject) {
        return dragObject instanceof DragObject;
    }

    @Override
    public final boolean onDrop(IDragObject dragObject) {
        return onDrop((DragObject) dragObject);
    }

    public boolean onDrop(DragObject dragObject) {
        changeToNormalState(true);
        return false;
    }

    @Override
    public final void onDropStart(IDragObject dragObject) {
        onDropStart((DragObject) dragObject);
    }

    public void onDropStart(DragObject dragObject) {
        changeToNormalState(false);
    }

    @Override
    public void onDropCompleted() {
        changeToNormalState(true);
    }

    @Override
    public final void onDragEnter(IDragObject dragObject) {
        onDragEnter((DragObject) dragObject);
    }

    public void onDragEnter(DragObject dragObject) {
        updateContainer(getDragOverState(), true);
    }

    @Override
    public void onDragOver(IDragObject dragObject) {
        if (!isState(getDragOverState())) {
            updateContainer(getDragOverState(), false);
        }
    }

    @Override
    public final void onDragExit(IDragObject dragObject) {
        onDragExit((DragObject) dragObject);
    }

    public void onDragExit(DragObject dragObject) {
        changeToNormalState(true);
    }

    /** What a drop here does, for accessibility. */
    public final String getDropAnnounceForAccessibility(IDragObject dragObject) {
        return getDropAnnounceForAccessibility((DragObject) dragObject);
    }

    public String getDropAnnounceForAccessibility(DragObject dragObject) {
        CharSequence description = getContentDescription();
        return description == null ? "" : description.toString();
    }

    @Override
    public DropTarget getDropTargetDelegate(IDragObject dragObject) {
        return null;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public OnDropAnnounce getOnDropAnnounce() {
        return this instanceof OnDropAnnounce ? (OnDropAnnounce) this : null;
    }
}
