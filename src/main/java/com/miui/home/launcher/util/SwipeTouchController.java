/*
 * Touch controller that lets callers block interception separately for vertical and horizontal
 * swipes.
 */
package com.miui.home.launcher.util;

import com.miui.home.common.TouchController;

public interface SwipeTouchController extends TouchController {

    void requestDisallowInterceptTouchEventVertical(boolean disallow);

    void requestDisallowInterceptTouchEventHorizontal(boolean disallow);

}
