/*
 * Defines an animatable view property type with a ROUND instance that reads and writes the blur
 * round-rect corner radius of image views. getValue seeds a per-view cache from
 * FolderBlurUtilities. setValue acts only on views already cached with a radius other than -1, so
 * getValue must run for a view before setValue has any effect.
 */
package com.cytarel.android;

import android.view.View;
import android.widget.ImageView;

import java.util.WeakHashMap;

import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.FolderBlurUtilities;
import com.miui.home.folder.FolderIcon1x1;

public class ViewProperty extends miuix.animation.property.ViewProperty {

    public ViewProperty(String string) {
        super(string);
    }

    public ViewProperty(String string, float value) {
        super(string, value);
    }

    public ViewProperty(String string, float value, int flags) {
        super(string, value);
    }

    public static final ViewProperty ROUND = new ViewProperty("round", 0f) {
        // Radius per view; a view with no radius read yet (or -1) is not updated by setValue.
        private final WeakHashMap<View, Float> currentRadii = new WeakHashMap<>();

        @Override
        public float getValue(View view) {
            // Views that are not ImageViews report -1 and are never cached.
            if (view instanceof ImageView) {
                Float currentRadius = currentRadii.get(view);
                // A cached -1 is looked up again on every call.
                if (currentRadius == null || currentRadius == -1) {
                    currentRadius = (float) FolderBlurUtilities.getFolderIconBlurRoundRectRadius(view instanceof FolderIcon1x1, (ImageView) view);
                    currentRadii.put(view, currentRadius);
                }
                return currentRadius;
            }
            return -1;
        }

        @Override
        public void setValue(View view, float value) {
            Float currentRadius = currentRadii.get(view);
            // Cache entries are weak keys, so an entry vanishes once the view is otherwise
            // unreferenced, and setValue then does nothing until getValue runs again.
            if (view instanceof ImageView && currentRadius != null && currentRadius != -1) {
                currentRadii.put(view, value);
                // The rect is the measured size inset by padding, so it depends on measure having
                // run.
                BlurUtilities.setBlurRoundRect(view, (int) value, view.getPaddingLeft(), view.getPaddingTop(), view.getMeasuredWidth() - view.getPaddingRight(), view.getMeasuredHeight() - view.getPaddingBottom(), false);
            }
        }
    };
}
