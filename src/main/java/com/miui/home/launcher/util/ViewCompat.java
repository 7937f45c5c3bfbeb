/*
 * Extends AndroidX ViewCompat with a reflective call to ViewGroup.notifyChildOfDragStart on a
 * view's parent, passing the view.
 */
package com.miui.home.launcher.util;

import android.view.View;
import android.view.ViewGroup;

import com.miui.launcher.utils.ReflectUtils;

public class ViewCompat extends androidx.core.view.ViewCompat {
    public static void notifyChildOfDragStart(View view) {
        // The declared return type is boolean, and the result is discarded.
        ReflectUtils.invokeObject(ViewGroup.class, view.getParent(),
                "notifyChildOfDragStart", boolean.class, new Class[] {View.class}, view);
    }
}
