package com.miui.blur.sdk.backdrop;

import android.graphics.Canvas;
import android.view.View;

/**
 * Stand-in for the blur SDK's extra blur layer over the platform blur (not served): there is no
 * extra layer, so it draws nothing; the platform blur drawable in the view's background stays.
 */
public class BlurLayerHolderForGoogle {
    public void setEnable(boolean enable) {
    }

    public void draw(Canvas canvas, View view, float cornerRadius) {
    }
}
