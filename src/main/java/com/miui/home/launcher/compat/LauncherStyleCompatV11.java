/*
 * Replaces the fixed paddings with device values: top comes from
 * Utilities.getMiuiDialogCornerRadius and bottom from a pixel-size dimension resource.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

import com.miui.home.app.R;
import com.miui.home.launcher.common.Utilities;

class LauncherStyleCompatV11 extends LauncherStyleCompatV10 {
    LauncherStyleCompatV11(Context context) {
        super(context);
    }

    @Override // com.miui.home.launcher.compat.LauncherStyleCompatV10
    public int getLauncherDialogPaddingTop() {
        return Utilities.getMiuiDialogCornerRadius(this.mContext);
    }

    @Override // com.miui.home.launcher.compat.LauncherStyleCompatV10
    public int getLauncherDialogPaddingBottom() {
        // getDimensionPixelSize returns the resource converted to whole pixels.
        return this.mContext.getResources().getDimensionPixelSize(R.dimen.launcher_menu_padding_bottom_v11);
    }
}
