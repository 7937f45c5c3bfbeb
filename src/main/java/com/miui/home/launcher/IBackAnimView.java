/*
 * Contract for a view in a back animation: it exposes a preview drawable, measured size, screen
 * and icon location, accepts translation, and takes update, reset, start and stop calls.
 */
package com.miui.home.launcher;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public interface IBackAnimView {
    Drawable getBackAnimPreviewDrawable();

    int getMeasuredWidth();

    int getMeasuredHeight();

    void getLocationOnScreen(int[] location);

    Rect getIconLocation();

    void setTranslationX(float translationX);

    void setTranslationY(float translationY);

    void updateBackAnim(String exitMode);

    void resetBackAnim();

    void onBackAnimStart();

    void onBackAnimStop();

    Object getTag();
}
