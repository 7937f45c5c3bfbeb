/*
 * Callbacks for touches on a widget view or its service-delivery area, each returning a boolean
 * result.
 */
package com.miui.home.launcher.widget.device;

import android.view.MotionEvent;
import android.view.View;

public interface WidgetTouchDetector {
    boolean onServiceDeliveryTouched(MotionEvent motionEvent, View view);

    boolean onWidgetTouched(MotionEvent motionEvent, View view);
}
