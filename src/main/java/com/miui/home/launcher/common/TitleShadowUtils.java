/*
 * Adds shadows behind icon titles in two ways. drawTitleShadow paints a shared nine-patch under
 * white text on a canvas, while the other public methods set or clear a gradient shadow by calling
 * View.setDynamicShadow through reflection. Both paths size the shadow from getTitleBound, which
 * measures the title's width and its total line height. The drawable and its side padding are
 * loaded once from resources in the static initializer.
 */
package com.miui.home.launcher.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.launcher.utils.ReflectUtils;

public class TitleShadowUtils {
    /** 文字渲染阴影的宽度 padding */
    private static int sShadowWidthPadding;
    /** 文字渲染阴影的 drawable */
    private static NinePatchDrawable sShadowDrawable;

    static {
        // Loaded once, from the application context, when the class is first used; every title
        // shares this one drawable, so drawTitleShadow resets its bounds and alpha on each draw.
        sShadowDrawable = (NinePatchDrawable) ContextCompat.getDrawable(Application.getInstance().getApplicationContext(), R.drawable.shadow);
        sShadowWidthPadding = Application.getInstance().getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.workspace_icon_title_shadow_padding_left_right);
    }

    public static void drawTitleShadow(Canvas canvas, TextView titleTextView, int prePadding) {
        String title = titleTextView.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        final int currentTextColor = titleTextView.getCurrentTextColor();
        // A shadow is drawn only for white text, with alpha ignored, on devices above the middle
        // level and outside Poco launcher.
        if (DeviceLevelUtils.isMiddleLevelDeviceFromFolme()
                || DeviceLevelUtils.isLowLevelOrLiteDevice()
                || !isSameColorWithOutAlpha(Color.WHITE, currentTextColor)
                || Utilities.isPocoLauncher()) {
            //上面情况不绘制阴影，直接返回
            return;
        }
        // A laid-out title is required, because getTitleBound relies on the line count.
        if (titleTextView.getLayout() == null || titleTextView.getLayout().getLineCount() <= 0) {
            Log.d("TitleShadowUtils", "drawTitleShadow: getLayout = " + (titleTextView.getLayout() == null));
            return;
        }
        float[] bounds = getTitleBound(titleTextView, title);
        final int width = titleTextView.getMeasuredWidth();
        int paddingTop;
        // For a ShortcutIcon, the space above the title given by prePadding is also subtracted,
        // leaving only the vertical room around the text.
        if (((View) titleTextView) instanceof ShortcutIcon) {
            float availableHeight = titleTextView.getMeasuredHeight() - prePadding - bounds[1];
            paddingTop = Math.round(availableHeight);
        } else {
            float availableHeight = titleTextView.getMeasuredHeight() - bounds[1];
            paddingTop = Math.round(availableHeight);
        }
        // Clamped at zero so a title taller than its view does not give a negative drawable height
        // or shift the shadow downward.
        if (paddingTop < 0) {
            paddingTop = 0;
        }
        // The drawable spans the text width plus the side padding on each side, capped at the view
        // width, and the text height plus paddingTop above and below; for example, text 100 wide
        // with padding 10 in a view 200 wide gives a width of 120.
        sShadowDrawable.setBounds(0, 0, Math.min(width, Math.round(bounds[0] + sShadowWidthPadding * 2)), Math.round(bounds[1] + paddingTop * 2));
        canvas.save();
        // Centres the shadow horizontally, for example (200 - 100) / 2 - 10 = 40, never left of 0,
        // and starts it paddingTop above prePadding so the text sits in its middle.
        canvas.translate(Math.max(0f, (width - bounds[0]) / 2 - sShadowWidthPadding), prePadding - paddingTop);
        // 31 out of 255, about 12 percent opacity, set on each draw because the drawable is
        // shared.
        sShadowDrawable.setAlpha(31);
        sShadowDrawable.draw(canvas);
        canvas.restore();
    }

    public static void setTitleDynamicShadow(TextView mTitle, float alpha) {
        final int currentTextColor = mTitle.getCurrentTextColor();
        final float[] bounds = getTitleBound(mTitle, mTitle.getText().toString().trim());
        // The alpha argument is passed as the offset coefficient, and a base alpha of 1 gives a
        // shadow colour alpha of 86.
        setDynamicShadow(mTitle, alpha, 1.0f, bounds, currentTextColor);
    }

    public static void closeTitleDynamicShadow(View view) {
        int shandowColor = Color.argb((int) (86), 0, 0, 0);
        // Zero offset, zero radius and an empty area, with the same full-strength colour alpha of
        // 86.
        invokeSetDynamicShadow(view, shandowColor, 0, 0, new RectF(0, 0, 0, 0));
    }

    /**
     * 第一个参数是需要设置渐变阴影的view，第二个参数是需要获取文字颜色的textview
     *
     * @param v         第一个参数是需要设置渐变阴影的view
     * @param textView  需要获取文字颜色的textView
     * @param offSet    渐变的偏移系数
     * @param baseAlpha 渐变的基础（0-1），作为阴影颜色透明度的系数
     */
    public static void setDragViewShadow(View v, TextView textView, float offSet, float baseAlpha) {
        final int currentTextColor = textView.getCurrentTextColor();
        final float[] bounds = getTitleBound(textView, textView.getText().toString().trim());
        setDynamicShadow(v, offSet, baseAlpha, bounds, currentTextColor);
    }

    /**
     * 设置view的渐变阴影，可以通过offset和baseAlpha改变渐变效果
     *
     * @param view        第一个参数是需要设置渐变阴影的view
     * @param offSet      渐变的偏移系数
     * @param baseAlpha   渐变的基础（0-1），作为阴影颜色透明度的系数
     * @param bounds      渐变区域的边界
     * @param currentTextColor 用于判断文字颜色是否为纯黑，如果为纯黑，渐变半径设为0
     */
    private static void setDynamicShadow(View view, float offSet, float baseAlpha, float[] bounds, int currentTextColor) {
        // For example, a baseAlpha of 0.5 gives an alpha of (int) 43; the area starts at the
        // origin and spans the title bounds.
        int shandowColor = Color.argb((int) (86 * baseAlpha), 0, 0, 0);
        float radius = isSameColorWithOutAlpha(Color.BLACK, currentTextColor) ? 0 : 50;
        invokeSetDynamicShadow(view, shandowColor, offSet, radius, new RectF(0, 0, bounds[0], bounds[1]));
    }

    /**
     * 通过反射将渐变阴影应用于view中
     * @param view        第一个参数是需要设置渐变阴影的view
     * @param shandowColor 阴影颜色，色值中前两位的透明值会影响渐变效果
     * @param offSet      渐变的偏移系数
     * @param radius   渐变半径，如果为0则认为不开启渐变效果
     * @param rectF   渐变区域
     */
    private static void invokeSetDynamicShadow(View view, int shandowColor, float offSet, float radius, RectF rectF) {
        // The fixed 0 and 5f are passed between colour and offset and between radius and area, in
        // the argument order of the reflected View method.
        ReflectUtils.invoke(View.class, view, "setDynamicShadow", void.class, new Class[]{int.class, float.class, float.class, float.class, float.class, RectF.class},
                shandowColor, 0, offSet, radius, 5f, rectF);
    }

    /**
     * Forces alpha to 255 on both colours, so a half-transparent white such as 0x80FFFFFF still
     * matches Color.WHITE.
     */
    private static boolean isSameColorWithOutAlpha(int color1, int color2) {
        int color1Rgb = Color.argb(255, Color.red(color1), Color.green(color1), Color.blue(color1));
        int color2Rgb = Color.argb(255, Color.red(color2), Color.green(color2), Color.blue(color2));
        return color1Rgb == color2Rgb;
    }

    /**
     * bounds[0] is the text width capped by the content width and by twice the icon width, so text
     * 300 wide, content 180 and icons 120 wide give 180; bounds[1] is the line count times the
     * configured text height, so 2 lines of 40 give 80.
     */
    private static float[] getTitleBound(TextView titleView, String title) {
        float[] bounds = new float[2];
        Paint textPaint = titleView.getPaint();
        final int textHeight = DeviceConfig.getTextHeight();
        final int needTextHeight = titleView.getLineCount() * textHeight;
        final float needTextWidth = Math.min(Math.min(textPaint.measureText(title),
                titleView.getMeasuredWidth() - titleView.getPaddingLeft() - titleView.getPaddingRight()),
                DeviceConfig.getIconWidth() * 2);
        bounds[0] = needTextWidth;
        bounds[1] = needTextHeight;
        return bounds;
    }
}
