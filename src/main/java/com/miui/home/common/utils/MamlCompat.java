/*
 * Forwards resume, pause and present events to animated icon drawables. On Oreo and later, a
 * LayerAdaptiveIconDrawable receives the event on each of its layers: first the background, when
 * present, then every foreground layer in order. Any other drawable is passed to MamlUtils, with
 * present sent as the command string "present".
 */
package com.miui.home.common.utils;

import android.graphics.drawable.Drawable;

import com.miui.home.common.drawable.LayerAdaptiveIconDrawable;
import com.miui.launcher.utils.MamlUtils;

import java.util.function.Consumer;

public class MamlCompat {
    public static void onResume(Drawable drawable) {
        if (AndroidVersionUtils.ATLEAST_OREO && drawable instanceof LayerAdaptiveIconDrawable) {
            processLayer((LayerAdaptiveIconDrawable) drawable, LayerAdaptiveIconDrawable.Layer::onResume);
        } else {
            MamlUtils.onResume(drawable);
        }
    }

    public static void onPause(Drawable drawable) {
        if (AndroidVersionUtils.ATLEAST_OREO && drawable instanceof LayerAdaptiveIconDrawable) {
            processLayer((LayerAdaptiveIconDrawable) drawable, LayerAdaptiveIconDrawable.Layer::onPause);
        } else {
            MamlUtils.onPause(drawable);
        }
    }

    public static void onPresent(Drawable drawable) {
        if (AndroidVersionUtils.ATLEAST_OREO && drawable instanceof LayerAdaptiveIconDrawable) {
            processLayer((LayerAdaptiveIconDrawable) drawable, LayerAdaptiveIconDrawable.Layer::onPresent);
        } else {
            MamlUtils.onCommand(drawable, "present");
        }
    }

    /**
     * A null background is skipped, but the foreground list is iterated directly, so it must not
     * be null.
     */
    private static void processLayer(LayerAdaptiveIconDrawable d, Consumer< LayerAdaptiveIconDrawable.Layer > fun) {
         LayerAdaptiveIconDrawable.Layer bg = d.getBackgroundLayer();
        if (bg != null) {
            fun.accept(bg);
        }
        for ( LayerAdaptiveIconDrawable.Layer layer : d.getForegroundLayers()) {
            fun.accept(layer);
        }
    }
}
