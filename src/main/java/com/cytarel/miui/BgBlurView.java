/*
 * A background view that sets a rounded blur corner sized by the mDockRound setting in dp. It
 * applies blur styling whenever it is told the wallpaper colors changed and clears all blur when
 * detached. The styling uses a material look when mHighlightStroke is nonzero, and otherwise fixed
 * colors that differ between dark and light mode. Blur styling is applied only from
 * onWallpaperColorChanged.
 */
package com.cytarel.miui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.SmaliDedicatedSettingManager4;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.DimenUtils;
import com.miui.home.common.utils.MiuixMaterialBlurUtilities;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;

import miuix.core.util.HyperMaterialUtils;
import miuix.core.util.MiuiBlurUtils;

public class BgBlurView extends View implements WallpaperColorChangedListener {

    public BgBlurView(Context context) {
        // Delegates so both constructors set the corner radius.
        this(context, null);
    }

    public BgBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mDockRound is read once here, so later changes do not reach an existing view.
        BlurUtilities.setBlurRoundRect(this, DimenUtils.dp2px(SmaliDedicatedSettingManager4.mDockRound));
    }

    private void updetaBlur() {
        // Without blur support, both branches are skipped and the view is left as it was.
        if (BlurUtilities.isBlurSupported()) {
            if (SmaliDedicatedSettingManager4.mHighlightStroke != 0) {
                // Blur colors are reset before view blur is enabled in either branch, so each call
                // starts from no colors.
                BlurUtilities.resetBlurColor(this);
                BlurUtilities.setViewBlur(this, 1);
                HyperMaterialUtils.applyViewMaterial(this, MiuixMaterialBlurUtilities.getSearchIndicatorMaterial());
                MiuiBlurUtils.setViewBlurMode(this, 1);
            } else {
                BlurUtilities.resetBlurColor(this);
                BlurUtilities.setViewBlur(this, 1);
                // The theme is read at call time, so a dark or light switch shows on the next
                // wallpaper color change.
                if (DeviceConfigs.isDarkMode()) {
                    BlurUtilities.setBlurColor(this, -1284082058, 100);
                    BlurUtilities.setBlurColor(this, -15428608, 106);
                } else {
                    BlurUtilities.setBlurColor(this, 1723118772, 100);
                    BlurUtilities.setBlurColor(this, -13700608, 106);
                }
            }
        }
    }

    private void clearBlur() {
        if (BlurUtilities.isBlurSupported()) {
            BlurUtilities.clearAllBlur(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Blur is cleared after the superclass detach, so a view that is attached again shows no
        // blur until the next color change.
        clearBlur();
    }

    @Override
    public void onWallpaperColorChanged() {
        updetaBlur();
    }
}
