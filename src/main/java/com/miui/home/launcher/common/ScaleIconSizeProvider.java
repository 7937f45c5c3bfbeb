/*
 * Supplies icon and folder preview sizes read from device configs, plus a stored scale. The scale
 * is used to derive unscaled icon sizes. The icon content ratio is read from the context in the
 * constructor and refreshed by enableAndResetCache.
 */
package com.miui.home.launcher.common;

import android.content.Context;

import com.miui.home.common.device.DeviceConfigs;

import com.miui.home.launcher.compat.LauncherThemeCompat;

public class ScaleIconSizeProvider implements IconSizeProvider {

    private float mIconContentRation;
    /**
     * 0 until setScale is called; the NoScale getters treat 0 or less as no scale.
     */
    private float mScale;
    private Context mContext;
    private LauncherThemeCompat mThemeCompat;

    public ScaleIconSizeProvider(Context context) {
        mContext = context;
        mThemeCompat = LauncherThemeCompat.getInstance(context);
        resetContentRation();
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    /** The icon width of the active grid, which already carries the icon scale. */
    @Override
    public int getLauncherIconWidth() {
        return DeviceConfigs.getIconWidth();
    }

    @Override
    public int getLauncherIconHeight() {
        return DeviceConfigs.getIconHeight();
    }

    /** The icon width with the scale taken back out; the scaled width while no scale is set. */
    @Override
    public int getLauncherIconWidthNoScale() {
        // Example: width 150 with scale 1.2 gives round(125.0) = 125.
        return mScale > 0 ? Math.round(getLauncherIconWidth() / mScale) : getLauncherIconWidth();
    }

    @Override
    public int getLauncherIconHeightNoScale() {
        // Same rule as the width: height 160 with scale 0.8 gives 200.
        return mScale > 0 ? Math.round(getLauncherIconHeight() / mScale) : getLauncherIconHeight();
    }

    @Override
    public int getFolderPreviewWidth() {
        return DeviceConfigs.getFolderPreviewWidth();
    }

    @Override
    public int getFolderPreviewHeight() {
        return DeviceConfigs.getFolderPreviewHeight();
    }

    @Override
    public int getFolderPreviewItemPadding() {
        return DeviceConfigs.getFolderPreviewItemPadding();
    }

    public void enableAndResetCache() {
        resetContentRation();
    }

    private void  resetContentRation() {
        mIconContentRation = Utilities.getShortcutIconContentRation(mContext);
        // A zero lookup result is replaced by 1, the neutral ratio.
        if (mIconContentRation == 0) {
            mIconContentRation = 1;
        }
    }
}
