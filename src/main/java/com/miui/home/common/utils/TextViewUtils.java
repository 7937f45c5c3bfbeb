/*
 * Measures laid-out text in a TextView and applies title styling. The styling covers text
 * appearance and shadow chosen by wallpaper brightness, device support for text shadow, and a
 * no-word state. The measurement methods read the view's Layout and fall back to the view width or
 * line height when no layout exists yet.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.miui.home.common.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.state.api.IStateCenter;

public class TextViewUtils {
    /**
     * Shared scratch TypedValue that setTitleShadow fills for each dimen it reads in turn.
     */
    static TypedValue sTmpValue = new TypedValue();

    /**
     * Returns the widest laid-out line in pixels, truncated to int. Before a layout exists, it
     * returns the view's own width instead.
     */
    public static int getTextContentWidth(TextView v) {
        int width = 0;
        if (v.getLayout() == null) {
            return v.getWidth();
        }
        int lineCount = v.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int lineWidth = (int) v.getLayout().getLineWidth(i);
            if (lineWidth > width) {
                width = lineWidth;
            }
        }
        return width;
    }

    public static int getTextContentHeight(TextView v) {
        // Uses the single getLineHeight value for every line, so per-line differences in the
        // layout are not counted.
        return v.getLineCount() * v.getLineHeight();
    }

    /**
     * Returns the larger of the first line's bottom, excluding extra line spacing, and
     * getLineHeight(). On error or with no layout, the plain line height is returned.
     */
    public static int getFirstLineHeight(TextView v) {
        int height = v.getLineHeight();
        if (v.getLayout() != null && v.getLayout().getLineCount() > 0) {
            try {
                return Math.max(v.getLayout().getLineBottom(0, false), height);
            } catch (Exception e) {
                Log.e("TextViewUtils", "getFirstLineHeight error return default value.", e);
            }
        }
        return height;
    }

    /**
     * Like getFirstLineHeight, but measures the first line from its top to its bottom as the
     * layout reports them.
     */
    public static int getLineHeight(TextView v) {
        int height = v.getLineHeight();
        if (v.getLayout() != null && v.getLayout().getLineCount() > 0) {
            try {
                return Math.max(v.getLayout().getLineBottom(0) - v.getLayout().getLineTop(0), height);
            } catch (Exception e) {
                Log.e("TextViewUtils", "getLineHeight error return default value.", e);
            }
        }
        return height;
    }

    /**
     * With a light wallpaper, both the appearance and the shadow color resource switch to their
     * light variants. A shadow color that resolves to 0, a fully transparent value, is replaced by
     * the color from WallpaperUtil.
     */
    public static void adaptTitleStyleToWallpaper(Context context, TextView textView, int titleAppearance, int titleAppearanceWhenLightWallpaper) {
        int shadowColorResId = R.color.icon_title_text_shadow;
        if (WallpaperUtil.hasAppliedLightWallpaper()) {
            shadowColorResId = R.color.icon_title_text_shadow_light;
            titleAppearance = titleAppearanceWhenLightWallpaper;
        }
        textView.setTextAppearance(context, titleAppearance);
        if (context.getResources().getColor(shadowColorResId) != 0) {
            setTitleShadow(context, textView, context.getResources().getColor(shadowColorResId));
        } else {
            setTitleShadow(context, textView, WallpaperUtil.getIconTitleShadowColor());
        }
    }

    /**
     * Radius and offsets are read as floats from dimen resources, with references resolved.
     * Without device support the radius is 0, which removes the shadow layer in TextView.
     */
    public static void setTitleShadow(Context context, TextView textView, int color) {
        if (DeviceConfigs.supportIconTextShadow()) {
            Resources res = context.getResources();
            res.getValue(R.dimen.workspace_icon_text_shadow_radius, sTmpValue, true);
            float shadowRadius = sTmpValue.getFloat();
            res.getValue(R.dimen.workspace_icon_text_shadow_dx, sTmpValue, true);
            float shadowDx = sTmpValue.getFloat();
            res.getValue(R.dimen.workspace_icon_text_shadow_dy, sTmpValue, true);
            float shadowDy = sTmpValue.getFloat();
            textView.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
            return;
        }
        textView.setShadowLayer(0.0f, 0.0f, 0.0f, color);
    }

    /**
     * Applies titleAppearance only in no-word mode and only when the view is a TextView. Otherwise
     * nothing changes.
     */
    public static void adaptTitleStyleToNoWord(Context context, View textView, int titleAppearance) {
        if (IStateCenter.Companion.getInstance().isNoWordModel() && (textView instanceof TextView)) {
            ((TextView) textView).setTextAppearance(context, titleAppearance);
        }
    }
}
