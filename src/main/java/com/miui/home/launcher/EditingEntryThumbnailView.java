package com.miui.home.launcher;

import android.content.Context;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * The row of entries shown under the screens in edit mode (wallpapers, widgets, effects, settings):
 * reloads its entries when asked, blurs over the wallpaper while the edit panel is up, and clears
 * the selection outline of its entries.
 */
public class EditingEntryThumbnailView extends EditModeThumbnailView {
    private static final float BLUR_RADIUS = 25f;

    private BaseLauncher mLauncher;
    private boolean mNeedReload = true;
    private boolean mBlurShowing;

    public EditingEntryThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLauncher(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    public void setIsReload(boolean reload) {
        mNeedReload = reload;
    }

    /** Lays the entries out again now. */
    public void forceReload() {
        mNeedReload = true;
        reloadIfNeeded();
    }

    private void reloadIfNeeded() {
        if (!mNeedReload) {
            return;
        }
        mNeedReload = false;
        for (int i = 0; i < getScreenCount(); i++) {
            getScreen(i).invalidate();
        }
        requestLayout();
    }

    public void launcherOnResume() {
        reloadIfNeeded();
    }

    /** Blurs what is behind the entries, or clears the blur. */
    public void dealWithViewBlur(boolean blur) {
        mBlurShowing = blur;
        setRenderEffect(blur ? RenderEffect.createBlurEffect(BLUR_RADIUS, BLUR_RADIUS, Shader.TileMode.CLAMP) : null);
    }

    /** Whether the blur over the wallpaper is showing. */
    public boolean wallpaperEffectIsShow() {
        return mBlurShowing;
    }

    public void hideAllOutLine() {
        for (int i = 0; i < getScreenCount(); i++) {
            getScreen(i).setSelected(false);
        }
    }

    public void onDarkModeChanged() {
        forceReload();
    }

    public void onScreenSizeChanged() {
        forceReload();
    }

    public void onDestroy() {
        removeAllScreens();
        mLauncher = null;
    }

    /** Lays the entries out fresh before the row shows. */
    @Override
    public void prepareToShow() {
        forceReload();
    }

    @Override
    public void updateEditModeThumbnailViewBlurMode(boolean blur) {
        dealWithViewBlur(blur);
    }
}
