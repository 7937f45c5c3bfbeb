/*
 * Makes a context's `LayoutInflater` build `PreferenceListView` wherever a layout names the miuix
 * RecyclerView, and leaves every other tag to the inflater's normal handling.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.miui.home.settings.preference.PreferenceListView;

public class PreferenceFragmentUtils {
    // Inflates miuix RecyclerView tags as PreferenceListView
    public static class PreferenceRecyclerViewFactory implements LayoutInflater.Factory2 {
        public View onCreateView(String name, Context context, AttributeSet attributeSet) {
            // The three-argument form delegates with a null parent view.
            return onCreateView(null, name, context, attributeSet);
        }

        public View onCreateView(View view, String name, Context context, AttributeSet attributeSet) {
            if ("miuix.recyclerview.widget.RecyclerView".equals(name)) {
                return new PreferenceListView(context, attributeSet);
            }
            // Returning null lets the inflater fall back to its default creation for the tag.
            return null;
        }
    }

    public static void setupLayoutFactory(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // `LayoutInflater` allows a factory to be set only once and throws if one is already
        // present, so an existing factory is kept, and in that case this replacement is not
        // installed.
        if (inflater.getFactory2() == null) {
            inflater.setFactory2(new PreferenceRecyclerViewFactory());
        }
    }
}
