/*
 * Callback for views that resize themselves when the icon size setting changes.
 */
package com.miui.home.icon;

public interface UpdateIconSize {
    void updateSizeOnIconSizeChanged();
}
