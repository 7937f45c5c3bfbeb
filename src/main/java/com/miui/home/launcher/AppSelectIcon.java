/*
 * An AppIcon variant whose check box is visible and always drawn, and which draws neither the icon
 * message nor the title indicator.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;

public class AppSelectIcon extends AppIcon {
    public AppSelectIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCheckBoxVisibility = VISIBLE;
    }

    @Override
    protected boolean isNeedDrawCheckBox() {
        return true;
    }

    @Override
    protected boolean isNeedDrawIconMessage() {
        return false;
    }

    @Override
    protected boolean isNeedDrawTitleIndicator() {
        return false;
    }
}
