package com.miui.home.launcher.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.miui.home.common.utils.ProgressIconUtils;

/**
 * Draws the icon of an app in progress: the filled part from the bottom in full colour, the rest
 * dimmed.
 */
public class ApplicationProgressProcessor {
    private ApplicationProgressProcessor() {
    }

    public static void drawProgressIcon(Context context, Canvas canvas, Bitmap icon, int progress) {
        ProgressIconUtils.drawProgressIcon(canvas, icon, progress);
    }
}
