package com.miui.home.launcher.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Told when the user opens a widget's details from its cell, and when the details' button is
 * pressed.
 */
public interface WidgetDetailsCallback {
    /** Opens the details of a widget: its description, title, live preview and preview image. */
    void onJumpClick(String description, String title, View detailsPreview, Drawable preview);

    /** The button of the details view was pressed. */
    void onButtonClick();
}
