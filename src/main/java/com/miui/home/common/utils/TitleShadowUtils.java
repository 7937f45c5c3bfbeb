/*
 * Adds a dark shadow behind icon titles whose text is white in all three color channels. It either
 * draws a shared nine-patch onto the canvas or asks the View to render a dynamic shadow through
 * reflection. Callers fill a float[2] with the text block's width and height using
 * getShadowBounds, then pass that array to drawNinePatchShadow or setDynamicShadow. A null array,
 * a short one, or a zero width or height makes both do nothing. Non-white titles get no nine-patch
 * and have their dynamic shadow switched off.
 */
package com.miui.home.common.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.launcher.utils.ReflectUtils;

/**
 * Draws or configures the dark shadow behind pure white icon titles.
 */
public class TitleShadowUtils {
    /**
     * Alpha out of 255 for the dynamic shadow color, multiplied by the view's shadow alpha factor.
     */
    private static final int SHADOW_ALPHA = 86;
    private static NinePatchDrawable sShadowDrawable;
    private static int sShadowWidthPadding;

    static {
        // Loaded when the class initializes, so ContextProvider must already hold the application
        // context before any method here runs. The single drawable is shared, and every draw
        // resets its bounds and alpha.
        sShadowDrawable = (NinePatchDrawable) ContextCompat.getDrawable(ContextProvider.INSTANCE.getAppContext(), com.miui.home.common.R.drawable.shadow);
        sShadowWidthPadding = ContextProvider.INSTANCE.getAppContext().getResources().getDimensionPixelOffset(com.miui.home.common.R.dimen.workspace_icon_title_shadow_padding_left_right);
    }

    /**
     * @param shadow   float[w, h]
     */
    public static void drawNinePatchShadow(Canvas canvas, TextView textView, float[] shadow, int titleTop) {
        if (isInvalidBound(shadow)) return;
        if (!isPureWhite(textView.getCurrentTextColor())) return;

        int textViewWidth = textView.getMeasuredWidth();
        int textViewHeight = textView.getMeasuredHeight();
        // Space left between the text block and the view bottom; the shadow grows by this amount
        // above and below. Example: height 60, titleTop 30 and text height 20 give 10, so the
        // shadow spans y 20 to 60.
        int shadowOffset = Math.round(textViewHeight - titleTop - shadow[1]);
        if (shadowOffset < 0) shadowOffset = 0;
        // Left edge that centers the padded shadow: width 200, text 100 and padding 8 give 50 - 8
        // = 42, and a bounds width of 116 ends at 158. Clamped at 0 so a wide title never starts
        // left of the view.
        float centerLine = Math.max(0, (textViewWidth - shadow[0]) / 2.0f - sShadowWidthPadding);
        sShadowDrawable.setBounds(0, 0, Math.min(textViewWidth, Math.round(shadow[0] + 2 * sShadowWidthPadding)), Math.round(shadow[1] + 2 * shadowOffset));
        // Restore undoes the translate so later drawing on this canvas is not shifted.
        canvas.save();
        canvas.translate(centerLine, titleTop - shadowOffset);
        // setAlpha takes 0 to 255; the base 31 is scaled by the view's factor, which is 1.0 unless
        // the view implements ITitleShadowView.
        sShadowDrawable.setAlpha((int) (31 * getShadowAlpha(textView)));
        sShadowDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Rejects what getShadowBounds writes for a null or empty layout, so such titles get no
     * shadow.
     */
    private static boolean isInvalidBound(float[] shadow) {
        return shadow == null
                || shadow.length < 2
                || shadow[0] == 0
                || shadow[1] == 0;
    }

    private static float getShadowAlpha(View view) {
        return view instanceof ITitleShadowView ? ((ITitleShadowView) view).getShadowAlpha() : 1.0f;
    }

    /**
     * @param shadow   float[w, h]
     */
    public static void setDynamicShadow(TextView textView, float[] shadow, float radius) {
        setDynamicShadow(textView, textView.getCurrentTextColor(), shadow, radius);
    }

    /**
     * A title whose color changes must call this again, since only pure white text keeps the
     * shadow on.
     */
    public static void setDynamicShadow(View view, int textColor, float[] shadow, float radius) {
        if (isPureWhite(textColor)) {
            setDynamicShadow(view, shadow, radius);
        } else {
            closeDynamicShadow(view);
        }
    }

    /**
     * Switches the shadow off by passing a zero radius, zero for the fourth argument and an empty
     * rectangle.
     */
    public static void closeDynamicShadow(View view) {
        invokeSetDynamicShadow(view, Color.argb((int) (SHADOW_ALPHA), 0, 0, 0),
                0f, 0f, new RectF(0, 0, 0, 0));
    }

    private static void setDynamicShadow(View view, float[] shadow, float radius) {
        if (isInvalidBound(shadow)) return;

        int shadowColor = Color.argb((int) (SHADOW_ALPHA * getShadowAlpha(view)), 0, 0, 0);
        // Caps the shadow width at twice the configured icon width.
        float width = Math.min(shadow[0], DeviceConfigs.getIconWidth() * 2);
        invokeSetDynamicShadow(view, shadowColor, radius, 50.0f, new RectF(0, 0, width, shadow[1]));
    }

    private static void invokeSetDynamicShadow(View view,
                                               int shadowColor, float topRadius, float shadowAlpha,
                                               RectF rect) {
        // The lookup matches only a View method with exactly these six parameter types; the second
        // argument is always 0 and the fifth always 5.
        ReflectUtils.invoke(View.class, view, "setDynamicShadow", void.class,
                new Class<?>[]{int.class, float.class, float.class, float.class, float.class, RectF.class},
                shadowColor, 0f, topRadius, shadowAlpha, 5f, rect);
    }

    private static boolean isPureWhite(int textColor) {
        // Alpha is ignored, so translucent white counts as white.
        return Color.red(textColor) == 255 && Color.green(textColor) == 255 && Color.blue(textColor) == 255;
    }

    /**
     * @param shadow float[w, h]  out
     */
    public static void getShadowBounds(Layout layout, float[] shadow) {
        // shadow must hold at least two elements; it is not checked here.
        if (layout == null || layout.getLineCount() <= 0) {
            shadow[0] = 0;
            shadow[1] = 0;
            return;
        }
        float w = 0;
        // Uses the widest line, not the first, so every line of a multi-line title is covered.
        for (int i = 0; i < layout.getLineCount(); i++) {
            w = Math.max(w, layout.getLineWidth(i));
        }
        // Height runs from the top of the first line to the bottom of the last.
        int h = layout.getLineBottom(layout.getLineCount() - 1) - layout.getLineTop(0);
        shadow[0] = w;
        shadow[1] = h;
    }

    public interface ITitleShadowView {
        float getShadowAlpha();
    }
}
