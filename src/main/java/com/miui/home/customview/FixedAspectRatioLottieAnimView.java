package com.miui.home.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings' fixed aspect ratio animation view under the name that layouts and the recents
 * settings use.
 */
public class FixedAspectRatioLottieAnimView extends com.miui.home.settings.FixedAspectRatioLottieAnimView {
    public FixedAspectRatioLottieAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
