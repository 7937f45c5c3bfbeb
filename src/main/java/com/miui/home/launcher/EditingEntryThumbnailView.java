package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.launcher.common.WidgetManagerUtils;

/**
 * The row of entries shown under the screens in edit mode (the wallpaper, the widgets page, the launcher menu):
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

    /**
     * Builds the entries again: the wallpaper (only while the wallpaper service offers its effects;
     * the picked image comes back to the launcher as request 10), the widgets page and the launcher
     * menu.
     */
    private void reloadIfNeeded() {
        if (!mNeedReload || mLauncher == null) {
            return;
        }
        mNeedReload = false;
        removeAllScreens();
        setScreenLayoutMode(SCREEN_LAYOUT_MODE_UNIFORM);
        if (DeviceConfig.isHasWallpaperSDK) {
            addEntry(R.string.editing_entry_wallpaper, v -> mLauncher.startActivityForResult(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 10));
        }
        addEntry(R.string.editing_entry_widgets, v -> WidgetManagerUtils.gotoPicker(mLauncher, null));
        addEntry(R.string.editing_entry_settings, v -> mLauncher.getLauncherMenuHelper().showBottomSheetMenu(true));
    }

    /** Adds an entry: a placeholder icon over its title. */
    private void addEntry(int titleId, View.OnClickListener onClick) {
        AutoLayoutThumbnailItem item = new AutoLayoutThumbnailItem(getContext(), null);
        TextView title = new TextView(getContext());
        title.setText(titleId);
        title.setGravity(Gravity.CENTER);
        title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.editing_entry_icon_placeholder, 0, 0);
        item.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        item.setOnClickListener(onClick);
        addView(item, new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.editing_entry_item_width),
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void launcherOnResume() {
        reloadIfNeeded();
    }

    /** Blurs what is behind the entries, or clears the blur. */
    public void dealWithViewBlur(boolean blur) {
        mBlurShowing = blur;
        if (mLauncher != null) {
            mLauncher.getWindow().setBackgroundBlurRadius(blur ? (int) BLUR_RADIUS : 0);
        }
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
