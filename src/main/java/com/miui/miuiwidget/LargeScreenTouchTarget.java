/*
 * Contract for a clickable region on the widget host: its on-screen bounds, a hit test for an
 * incoming rect, and the extras to attach to a click.
 */
package com.miui.miuiwidget;

import android.graphics.Rect;
import android.os.Bundle;

public interface LargeScreenTouchTarget {
    /**
     * 获取点击区域在 AppWidgetHost 上的屏幕
     */
    Rect getBoundsOnScreen();

    /**
     * 判断点过来的位置是否属于 TouchTarget
     */
    boolean touchIn(Rect rect);

    /**
     * 返回点击时需要附加的extra值
     */
    Bundle getTouchViewOptions(Rect rect);
}
