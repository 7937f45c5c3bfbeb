/*
 * Preference that, on each bind, adds left padding to the container of its icon using the
 * preview-picture margin dimension, while keeping the existing top, right and bottom padding.
 */
package com.miui.home.recents.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.home.R;

public class GestureTutorialPreference extends Preference {
    public GestureTutorialPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The parent of the framework icon view is padded, not the icon itself, so the whole
        // preview container shifts.
        View previewPicView = (View) ((ImageView) holder.itemView.findViewById(android.R.id.icon)).getParent();
        previewPicView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.gesture_tutorial_preview_pic_margin_left), previewPicView.getPaddingTop(), previewPicView.getPaddingRight(), previewPicView.getPaddingBottom());
    }
}
