/*
 * Hosts a Gadget view inside the inflated widget container and exposes the gadget, the title view
 * and the item info to the launcher. It also takes part in auto-layout animation: doSetFrame
 * routes frame changes through AutoLayoutAnimation.setFrame with this view as host. The animating,
 * enable and skip-next flags that the animation uses are kept here. The container and title are
 * found in onFinishInflate, so setGadget only takes effect after inflation. Ghost views are not
 * used by this host.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.animate.AutoLayoutAnimation;
import com.miui.home.common.autolayout.GhostView;
import com.miui.home.icon.TitleTextView;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer;
import com.miui.home.model.api.ItemInfo;

public class LauncherMtzGadgetView extends LauncherAppWidgetHostViewContainer implements AutoLayoutAnimation.HostView {

    private LauncherWidgetContainerView mWidgetContainer;
    private TitleTextView mTitleTextView;
    private Gadget mMtzGadget;
    /**
     * Skipping the next animation defaults to off, while auto-layout animation itself defaults to
     * enabled.
     */
    private boolean mSkipNextAutoLayoutAnimation = false;
    private boolean mIsAutoLayoutAnimating;
    private boolean mIsEnableAutoLayoutAnimation = true;

    public LauncherMtzGadgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWidgetContainer = findViewById(R.id.widget_container);
        mTitleTextView = findViewById(R.id.icon_title);
    }

    /**
     * Forwards the wallpaper color change to the gadget that setGadget stored.
     */
    @Override
    public void onWallpaperColorChanged() {
        super.onWallpaperColorChanged();
        mMtzGadget.onWallpaperColorChanged();
    }

    /**
     * Ignores a null gadget, and ignores any gadget before the container has been inflated. This
     * view takes the gadget's tag, so code reading this view's tag sees the same object.
     */
    public void setGadget(Gadget gadget) {
        if (mWidgetContainer == null || gadget == null)
            return;
        this.mMtzGadget = gadget;
        mWidgetContainer.addView(gadget);
        setTag(gadget.getTag());
    }

    Gadget getGadget() {
        return mMtzGadget;
    }

    @Override
    public TitleTextView getTitleView() {
        return mTitleTextView;
    }

    @Override
    public void updateSizeOnIconSizeChanged() {
        // The container is always resized; the title is resized only if the layout provided one.
        mWidgetContainer.updateSizeOnIconSizeChanged();
        if (mTitleTextView != null) {
            mTitleTextView.updateSizeOnIconSizeChanged();
        }
    }

    public LauncherWidgetContainerView getContainer() {
        return mWidgetContainer;
    }

    @Override
    protected boolean overrideSetFrame() {
        return true;
    }

    @Override
    public boolean doSetFrame(int left, int top, int right, int bottom) {
        // Passes this view as host so the animation can read and update the flags below.
        return AutoLayoutAnimation.setFrame(this, left, top, right, bottom);
    }

    @Override
    public boolean isAutoLayoutAnimating() {
        return mIsAutoLayoutAnimating;
    }

    @Override
    public void setIsAutoLayoutAnimating(boolean animating) {
        mIsAutoLayoutAnimating = animating;
    }

    @Override
    public void setEnableAutoLayoutAnimation(boolean enabled) {
        mIsEnableAutoLayoutAnimation = enabled;
    }

    @Override
    public boolean isEnableAutoLayoutAnimation() {
        return mIsEnableAutoLayoutAnimation;
    }

    @Override
    public void setSkipNextAutoLayoutAnimation(boolean skip) {
        mSkipNextAutoLayoutAnimation = skip;
    }

    @Override
    public boolean getSkipNextAutoLayoutAnimation() {
        return mSkipNextAutoLayoutAnimation;
    }

    @Override
    public GhostView getGhostView() {
        // MtzGadget不需要这个参数
        return null;
    }

    @Override
    public void setGhostView(GhostView view) {
        // MtzGadget不需要这个参数
    }

    @Override
    public ItemInfo getItemInfo() {
        // The item info comes from the tag of the container's parent, not from this view's own
        // tag. The result is null when the container or parent is missing, or when the parent's
        // tag is not an ItemInfo.
        if (mWidgetContainer != null) {
            View parent = (View) mWidgetContainer.getParent();
            if (parent != null) {
                Object tag = parent.getTag();
                if (tag instanceof ItemInfo) {
                    return (ItemInfo) tag;
                }
            }
        }
        return null;
    }
}
