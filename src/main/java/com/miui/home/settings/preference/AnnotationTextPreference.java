/*
 * Preference drawn with the annotation_text layout, with the miuix card style and touch animation
 * both turned off, so the row shows as plain text without press feedback.
 */
package com.miui.home.settings.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.miui.home.app.R;

import miuix.preference.PreferenceStyle;

public class AnnotationTextPreference extends Preference implements PreferenceStyle {

    public AnnotationTextPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayoutResource(R.layout.annotation_text);
    }

    @Override
    public boolean enabledCardStyle() {
        return false;
    }

    @Override
    public boolean isTouchAnimationEnable() {
        return false;
    }

}
