/*
 * Draws a launcher icon title that can show a speed-of-light or new-install indicator to the left
 * of its first line, plus a title shadow. Showing an indicator widens both side paddings by the
 * indicator width plus a margin, and draw puts the drawable in that left padding next to the
 * centred first line. The shadow takes one of two paths. Without three-layer blur support it is
 * painted on the canvas before the text on each draw. With that support a dynamic shadow is
 * applied and refreshed whenever the text changes or the view is laid out.
 */
package com.miui.home.launcher;

import com.miui.home.model.api.ItemInfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.common.BlurUtilities;
import com.miui.home.launcher.common.TitleShadowUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.util.OperatorGridUtils;

import java.lang.reflect.Method;

/**
 * Icon title view that can draw a speed-of-light or new-install indicator
 * before the first line and a title shadow.
 */
public class TitleTextView extends TextView {

    private Drawable mSpeedOfLightDrawable;
    private Drawable mNotificationDrawable;
    private int mIndicatorDrawableMargin = DeviceConfig.getIndicatorDrawableMargin();
    private boolean mIsShowSpeedOfLightIndicator;
    private boolean mIsShowNewInstallNotification;
    private boolean mIsDrawingInScreenPreview = false;
    private float mShadowOffsetY;
    private static Method sNullLayoutMethod;

    static {
        // Looks up TextView's non-public nullLayouts method once, when the class loads; if
        // reflection fails, the warning is logged and the field stays null.
        try {
            sNullLayoutMethod = TextView.class.getDeclaredMethod("nullLayouts");
            sNullLayoutMethod.setAccessible(true);
        } catch (Exception e) {
            Log.w("TitleTextView", "Failed to get TextView#nullLayouts() method", e);
        }
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.getIconTitleTextSize());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top margin and maximum line count are reset on every measure, before
        // super.onMeasure, so the measured size follows the current device configuration.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = DeviceConfig.getTitleMarginTop();
        }

        OperatorGridUtils.setMaxLines(this);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        //重新刷新阴影
        setTitleDynamicShadow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //重新刷新阴影
        setTitleDynamicShadow();
    }

    public void updateNewInstallIndicator(boolean isShowIndicator) {
        // Speed-of-light wins over the new-install indicator when choosing the drawable whose
        // width sets the padding. Padding goes on both sides so the text stays centred: a 12 px
        // drawable with a 4 px margin gives 16 px on each side. With neither flag set, the padding
        // returns to the configured title side padding.
        if (mIsShowNewInstallNotification != isShowIndicator) {
            mIsShowNewInstallNotification = isShowIndicator;
            Drawable indicatorDrawable = mIsShowSpeedOfLightIndicator ? getSeepOfLightDrawable() : getNotificationDrawable();
            int padding = mIsShowSpeedOfLightIndicator || mIsShowNewInstallNotification
                    ? (indicatorDrawable.getIntrinsicWidth() + mIndicatorDrawableMargin)
                    : DeviceConfig.getTitlePaddingSide();
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
    }

    public void updateSpeedOfLightIndicator(boolean isShowIndicator) {
        // Mirrors updateNewInstallIndicator for the other flag, so both flags together decide the
        // padding no matter which one changed last.
        if (mIsShowSpeedOfLightIndicator != isShowIndicator) {
            mIsShowSpeedOfLightIndicator = isShowIndicator;
            Drawable indicatorDrawable = mIsShowSpeedOfLightIndicator ? getSeepOfLightDrawable() : getNotificationDrawable();
            int padding = mIsShowSpeedOfLightIndicator || mIsShowNewInstallNotification
                    ? (indicatorDrawable.getIntrinsicWidth() + mIndicatorDrawableMargin)
                    : DeviceConfig.getTitlePaddingSide();
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
    }

    private Drawable getSeepOfLightDrawable() {
        if (mSpeedOfLightDrawable == null) {
            mSpeedOfLightDrawable = getResources().getDrawable(R.drawable.speed_of_light);
        }
        return mSpeedOfLightDrawable;
    }

    private Drawable getNotificationDrawable() {
        if (mNotificationDrawable == null) {
            mNotificationDrawable = getResources().getDrawable(R.drawable.new_install_notification);
            mNotificationDrawable.setTint(getResources().getColor(R.color.indicator_color));
        }
        return mNotificationDrawable;
    }

    @Override
    public void draw(Canvas canvas) {
        // The shadow is drawn first so the text lands on top of it; the indicator is drawn last,
        // over both.
        drawTitleShadow(canvas);
        super.draw(canvas);

        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() <= 0) {
            return;
        }

        // The logic is make the Icon to be located more central to the Title for indicators
        Drawable indicatorDrawable = null;
        if (mIsShowSpeedOfLightIndicator) {
            indicatorDrawable = getSeepOfLightDrawable();
        } else if (mIsShowNewInstallNotification) {
            indicatorDrawable = getNotificationDrawable();
        }

        if (indicatorDrawable != null) {
            float textWidth = getLayout().getLineWidth(0);
            // Puts the drawable just left of the centred first line. A 200 px view with a 100 px
            // line, a 12 px drawable and a 4 px margin gives x = 50 - 12 - 4 = 34. x is clamped at
            // 0 so the drawable never starts past the left edge, and y centres it on the first
            // line's height.
            float x = (getMeasuredWidth() - textWidth) / 2.0f - indicatorDrawable.getIntrinsicWidth() - mIndicatorDrawableMargin;
            float y = (Utilities.getFirstLineHeight(this) - indicatorDrawable.getIntrinsicHeight()) / 2;
            indicatorDrawable.setBounds((int) Math.max(0, x), (int) y,
                        (int) (Math.max(0, x) + indicatorDrawable.getIntrinsicWidth()),
                        (int) (y + indicatorDrawable.getIntrinsicHeight()));
            indicatorDrawable.draw(canvas);
        }
    }

    public void updateSizeOnIconSizeChanged() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.getIconTitleTextSize());
    }

    private void drawTitleShadow(Canvas canvas){
        if (BlurUtilities.isThreeLayerBlurSupported()) return;
        if (isNeedShowShadow()) {
            TitleShadowUtils.drawTitleShadow(canvas, this, 0);
        }
    }

    public void setTitleDynamicShadow(){
        if (!BlurUtilities.isThreeLayerBlurSupported()) return;
        if (isNeedShowShadow()) {
            calTitleShadowOffsetY();
            TitleShadowUtils.setTitleDynamicShadow(this, mShadowOffsetY);
        }
    }

    public boolean isNeedShowShadow(){
        // A tag that is not an ItemInfo counts as in the workspace. The shadow also needs
        // non-empty text, Utilities.isNoWordModel() returning false, and no screen-preview
        // drawing.
        Object object = getTag();
        boolean isInWorkspace = true;
        if (object instanceof ItemInfo){
            ItemInfo itemInfo = (ItemInfo)object;
            isInWorkspace = itemInfo.isInWorkspace();
        }
        return !TextUtils.isEmpty(getText()) && !Utilities.isNoWordModel()
                && !mIsDrawingInScreenPreview && isInWorkspace;
    }

    private void calTitleShadowOffsetY(){
        // Gives the offset from the view's vertical centre to the centre of the text block. A line
        // height of 30, two lines, top padding 10 and height 100 give 10 + 30 - 50 = -10.
        int lineHeight = DeviceConfig.getTextHeight();
        int textHeight = lineHeight * getLineCount();
        float parentCenterY = getMeasuredHeight() / 2f;
        mShadowOffsetY = getPaddingTop() + textHeight / 2f - parentCenterY;
    }

    public float getShadowOffsetY(){
        return mShadowOffsetY;
    }

    public void setIsDrawingInScreenPreview(boolean isDrawingInScreenPreview){
        mIsDrawingInScreenPreview = isDrawingInScreenPreview;
    }
}
