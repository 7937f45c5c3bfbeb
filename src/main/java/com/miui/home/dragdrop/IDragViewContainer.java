/*
 * Receives the rectangle to which drag drawing is clipped.
 */
package com.miui.home.dragdrop;

import android.graphics.Rect;

public interface IDragViewContainer {
    void setDragDrawClipRect(Rect dragDrawClipRect);
}
