package com.miui.home.icon;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the shortcut icons shown inside a view tree.
 */
public class IconUtils {
    /** Every shortcut icon under the parent, depth first; empty for a null parent. */
    public static List<IShortcutIcon> getAllShortcutIconsFromParent(ViewGroup parent) {
        List<IShortcutIcon> icons = new ArrayList<>();
        collect(parent, icons);
        return icons;
    }

    private static void collect(View view, List<IShortcutIcon> out) {
        if (view == null) {
            return;
        }
        if (view instanceof IShortcutIcon) {
            out.add((IShortcutIcon) view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
