/*
 * The frame that holds the edit mode's finish and group buttons. After inflation it finds both
 * children and gives them a top margin from `DeviceConfig`, and it reapplies that margin when
 * multi-window mode changes. Wallpaper color changes, and requests to show or hide either button,
 * are handed to the matching child. It can also blur itself as a whole.
 */
package com.miui.home.launcher.multiselect;

import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.common.utils.WallpaperUtils;

public class MultiSelectModeMenu extends FrameLayout implements WallpaperColorChangedListener {
    /**
     * Shared with the non-Folme color animator, which uses it as its interpolator.
     */
    public static final DecelerateInterpolator TOP_MENU_ANIM_INTERPOLATOR = new DecelerateInterpolator();
    private GroupContainer mGroupContainer;
    private FinishContainer mFinishContainer;

    public MultiSelectModeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFinishContainer = findViewById(R.id.finish_container);
        mGroupContainer = findViewById(R.id.edit_mode_group_container);
        // Both buttons must exist in the inflated layout. Otherwise `setTopMargin` fails on a null
        // view.
        setTopMargin(mFinishContainer);
        setTopMargin(mGroupContainer);
    }

    private void setTopMargin(View view) {
        // The cast holds only while the child sits directly in this `FrameLayout`. Reassigning the
        // params makes the new margin take effect in layout.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.topMargin = DeviceConfig.getEditModeTopMenuMarginTop();
        view.setLayoutParams(lp);
    }

    /**
     * The margin is reread from `DeviceConfig` whatever the flag's value.
     */
    public void onMultiWindowModeChanged(boolean inInMultiWindowMode){
        setTopMargin(mFinishContainer);
        setTopMargin(mGroupContainer);
    }

    @Override
    public void onWallpaperColorChanged() {
        // Each child refreshes its state colors and then reapplies its current state.
        mFinishContainer.onWallpaperColorChanged();
        mGroupContainer.onWallpaperColorChanged();
    }

    /** Blurs what is behind the menu, or clears the blur. */
    public void updateViewBlurMode(boolean blur) {
        // Blurs the whole frame, both buttons included, with radius 25. Passing false removes the
        // effect.
        setRenderEffect(blur ? android.graphics.RenderEffect.createBlurEffect(25f, 25f, android.graphics.Shader.TileMode.CLAMP) : null);
    }

    public FinishContainer getFinishContainer() {
        return mFinishContainer;
    }

    public GroupContainer getGroupContainer() {
        return mGroupContainer;
    }

    /**
     * Each state method below forwards to the matching button. It does nothing if the button is
     * already in that state.
     */
    public void changeGroupContainerToNormalState(boolean hasAnim) {
        mGroupContainer.changeToNormalState(hasAnim);
    }

    public void changeGroupContainerToGoneState(boolean hasAnim) {
        mGroupContainer.changeToGoneState(hasAnim);
    }

    public void changeFinishContainerToNormalState(boolean hasAnim) {
        mFinishContainer.changeToNormalState(hasAnim);
    }

    public void changeFinishContainerToGoneState(boolean hasAnim) {
        mFinishContainer.changeToGoneState(hasAnim);
    }
}
