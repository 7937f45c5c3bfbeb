/*
 * Shortcut icon bound to a PairShortcutInfo. Binding links the info back to this view and
 * container, starts loading its icon asynchronously and sets the title. Wallpaper colour changes
 * redraw the pair icon, and after attaching the icon may show a one-time long-press tip.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.miui.home.app.R;
import com.miui.home.common.utils.PreferenceUtils;

public class PairShortcutIcon extends ShortcutIcon {
    public PairShortcutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static PairShortcutIcon create(int layoutResId, BaseLauncher launcher, ViewGroup parent) {
        return (PairShortcutIcon) LayoutInflater.from(launcher).inflate(layoutResId, parent, false);
    }

    public void bindGroupShortcutInfo(BaseLauncher launcher, PairShortcutInfo pairShortcutInfo, ViewGroup container) {
        setTag(pairShortcutInfo);
        pairShortcutInfo.setBuddyIconView(this, container);
        pairShortcutInfo.getPairIconAsync(launcher);
        setTitle(pairShortcutInfo.getTitle());
    }

    @Override
    public void onWallpaperColorChanged() {
        super.onWallpaperColorChanged();
        updatePairIconBg();
    }

    private void updatePairIconBg() {
        ShortcutInfo info = this.getShortcutInfo();
        if (info instanceof PairShortcutInfo) {
            ((PairShortcutInfo) info).updatePairIconDrawable();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so the tip check runs on a later message, after attachment has finished, instead
        // of inside onAttachedToWindow.
        post(this::showFirstTipMenuItem);
    }

    /**
     * The tip appears at most once. If the launcher is missing or busy with an open folder,
     * multi-select or editing, the flag is still set without showing the tip, so a busy first
     * attach suppresses the tip for good.
     */
    private void showFirstTipMenuItem() {
        final BaseLauncher launcher = Application.getLauncher();

        if (launcher == null || launcher.getFolderCling().isOpened() || launcher.isInMultiSelecting() || launcher.isInNormalEditing()) {
            PreferenceUtils.getInstance().setIsFirstShowPairIcon();
        } else if (!PreferenceUtils.getInstance().isFirstShowPairIcon()) {
            launcher.getShortcutMenuLayer().showShortcutTip(this, getResources().getString(R.string.fold_pair_install_shortcut_long_click));
            PreferenceUtils.getInstance().setIsFirstShowPairIcon();
        }
    }
}
