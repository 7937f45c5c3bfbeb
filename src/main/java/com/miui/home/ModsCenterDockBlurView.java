package com.miui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.SmaliDedicatedSettingManager4;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.DimenUtils;

/**
 * Blurred background of the dock, with the corner radius that the dock setting gives in dp.
 */
public class ModsCenterDockBlurView extends View {
    public int mDockCornerRadii;

    public ModsCenterDockBlurView(Context context) {
        this(context, null);
    }

    public ModsCenterDockBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDockCornerRadii = DimenUtils.dp2px(SmaliDedicatedSettingManager4.mDockRound);
    }

    /** Turns on the window blur behind the dock with its rounded corners. */
    public void setDockBlurForU() {
        if (!BlurUtilities.isBlurSupported()) {
            return;
        }
        BlurUtilities.setBlurRoundRect(this, mDockCornerRadii);
        BlurUtilities.setViewBlur(this, 1);
    }
}
