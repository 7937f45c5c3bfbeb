/*
 * Icon title label that draws a shadow behind its text and an optional indicator left of the first
 * line. Shadow bounds are recomputed from the text layout when the text length or the view bounds
 * change. With three-layer blur the shadow is set as a dynamic shadow shifted vertically.
 * Otherwise a nine-patch shadow is painted before the text. The two indicator update methods
 * reserve equal side padding for whichever indicator draw() shows, and the speed-of-light one wins
 * when both flags are set.
 */
package com.miui.home.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.OperatorGridUtils;
import com.miui.home.common.utils.TextViewUtils;
import com.miui.home.common.utils.TitleShadowUtils;
import com.miui.home.model.api.ItemInfoUtils;
import com.miui.home.state.api.IStateCenter;

import java.lang.reflect.Method;

public class TitleTextView extends TextView implements TitleShadowUtils.ITitleShadowView {
    private static Method sNullLayoutMethod;

    private int mLastTextLength;
    private Drawable mNotificationDrawable;
    private Drawable mSpeedOfLightDrawable;
    private int mIndicatorDrawableMargin = DeviceConfigs.getIndicatorDrawableMargin();
    private boolean mIsShowNewInstallNotification;
    private boolean mIsShowSpeedOfLightIndicator;
    private boolean mIsDrawingInScreenPreview = false;
    private float mShadowOffsetY;
    /**
     * Two-element bounds array filled by TitleShadowUtils.getShadowBounds and read by both shadow
     * paths. getTitleShadowBound returns this same array, so callers see later updates.
     */
    private float[] mTitleShadowBound = new float[2];

    static {
        // A failed lookup is only logged, and sNullLayoutMethod then stays null.
        try {
            sNullLayoutMethod = TextView.class.getDeclaredMethod("nullLayouts", new Class[0]);
            sNullLayoutMethod.setAccessible(true);
        } catch (Exception e) {
            Log.w("TitleTextView", "Failed to get TextView#nullLayouts() method", e);
        }
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Size is set in pixels from DeviceConfigs, replacing any XML text size.
        // updateSizeOnIconSizeChanged repeats the same call.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) DeviceConfigs.getIconTitleTextSize());
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The top margin is rewritten on every measure, so a changed config value applies without
        // re-inflating. It is set only when the params support margins.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DeviceConfigs.getTitleMarginTop();
        }
        OperatorGridUtils.setMaxLines(this);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        int textLength = 0;
        if (text != null) {
            textLength = text.length();
        }
        // Only the length is compared. For example, "Mail" replaced by "Maps" keeps length 4 and
        // skips the shadow recompute, leaving onLayout to catch bound changes.
        boolean changed = textLength != this.mLastTextLength;
        if (changed) {
            this.mLastTextLength = textLength;
            calShadowBoundsAndSetDynamicShadow();
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            calShadowBoundsAndSetDynamicShadow();
        }
    }

    public void updateNewInstallIndicator(boolean show) {
        if (mIsShowNewInstallNotification != show) {
            mIsShowNewInstallNotification = show;
            int padding;
            Drawable notificationDrawable = getNotificationDrawable();
            // If speed-of-light is showing, toggling the new-install flag leaves the padding sized
            // for speed-of-light.
            if (mIsShowSpeedOfLightIndicator) {
                padding = getSeepOfLightDrawable().getIntrinsicWidth() + mIndicatorDrawableMargin;
            } else if (show) {
                padding = notificationDrawable.getIntrinsicWidth() + mIndicatorDrawableMargin;
            } else {
                padding = DeviceConfigs.getTitlePaddingSide();
            }
            // Both indicator methods size the padding for the indicator that draw() shows.
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
    }

    public void updateSpeedOfLightIndicator(boolean show) {
        if (mIsShowSpeedOfLightIndicator != show) {
            mIsShowSpeedOfLightIndicator = show;
            Drawable speedOfLightDrawable = getSeepOfLightDrawable();
            // The same value goes on both sides, so the centered title stays centered while room
            // is kept on the left for the indicator.
            int padding = show ?
                    speedOfLightDrawable.getIntrinsicWidth()+ mIndicatorDrawableMargin :
                    (mIsShowNewInstallNotification ?
                            getNotificationDrawable().getIntrinsicWidth() + mIndicatorDrawableMargin :
                            DeviceConfigs.getTitlePaddingSide());
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
    }

    private Drawable getSeepOfLightDrawable() {
        if (mSpeedOfLightDrawable == null) {
            // Loaded once on first use and cached for later draws and padding updates.
            mSpeedOfLightDrawable = getResources().getDrawable(R.drawable.speed_of_light);
        }
        return mSpeedOfLightDrawable;
    }

    private Drawable getNotificationDrawable() {
        if (mNotificationDrawable == null) {
            mNotificationDrawable = getResources().getDrawable(R.drawable.new_install_notification);
            // The tint is applied once, when the drawable is first loaded.
            mNotificationDrawable.setTint(getResources().getColor(R.color.indicator_color));
        }
        return mNotificationDrawable;
    }

    public void draw(Canvas canvas) {
        // The shadow is painted before super.draw so the text lands on top of it.
        drawNinePatchShadow(canvas);

        super.draw(canvas);

        if (getLayout() != null && getLayout().getLineCount() > 0) {
            Drawable drawable;
            if (mIsShowSpeedOfLightIndicator) {
                drawable = getSeepOfLightDrawable();
            } else {
                drawable = mIsShowNewInstallNotification ? getNotificationDrawable() : null;
            }
            if (drawable != null) {
                int measuredWidth = getMeasuredWidth();
                float w = (measuredWidth - getLayout().getLineWidth(0)) / 2.0f;
                float x = (w - ((float) drawable.getIntrinsicWidth())) - ((float) mIndicatorDrawableMargin);
                int h = drawable.getIntrinsicHeight();
                int firstLineHeight = TextViewUtils.getFirstLineHeight(this);
                // Centers the indicator within the first line's height. Integer division rounds
                // down, so a 40px line and a 13px drawable give y=13.
                float y = (float) ((firstLineHeight - h) / 2);
                // x is clamped to 0 so a wide first line cannot push the indicator past the left
                // edge. When clamped, the indicator can overlap the start of the text.
                drawable.setBounds((int) Math.max(0.0f, x), (int) y, (int) (Math.max(0.0f, x) + ((float) drawable.getIntrinsicWidth())), (int) (y + ((float) h)));
                drawable.draw(canvas);
            }
        }
    }

    public void updateSizeOnIconSizeChanged() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) DeviceConfigs.getIconTitleTextSize());
    }

    private void drawNinePatchShadow(Canvas canvas) {
        // This path applies only without three-layer blur, while setTitleDynamicShadow covers the
        // blur case. So at most one of the two shadows is used.
        if (!BlurUtilities.isThreeLayerBlurSupported() && isNeedShowShadow()) {
            TitleShadowUtils.drawNinePatchShadow(canvas, this, mTitleShadowBound, 0);
        }
    }

    private void calShadowBoundsAndSetDynamicShadow() {
        TitleShadowUtils.getShadowBounds(getLayout(), mTitleShadowBound);
        setTitleDynamicShadow();
    }

    public void setTitleDynamicShadow() {
        // The offset is recomputed on each call because it depends on the current line count,
        // padding and measured height.
        if (BlurUtilities.isThreeLayerBlurSupported() && isNeedShowShadow()) {
            calTitleShadowOffsetY();
            TitleShadowUtils.setDynamicShadow(this, mTitleShadowBound, mShadowOffsetY);
        }
    }

    public boolean isNeedShowShadow() {
        // A shadow is shown only for workspace items with non-empty text, outside no-word mode,
        // and not while drawing in a screen preview.
        return ItemInfoUtils.isInWorkspace(getTag())
                && !TextUtils.isEmpty(getText())
                && !IStateCenter.Companion.getInstance().isNoWordModel()
                && !mIsDrawingInScreenPreview;
    }

    private void calTitleShadowOffsetY() {
        int lineHeight = DeviceConfigs.getTextHeight();
        int totalHeight = getLineCount() * lineHeight;
        float measuredHeight = getMeasuredHeight() / 2.0f;
        // The offset is half the text block height plus top padding, minus half the view height.
        // Example: 2 lines of 30px with 8px padding in a 100px view give 30 + 8 - 50 = -12.
        mShadowOffsetY = ((float) totalHeight) / 2.0f + ((float) getPaddingTop()) - measuredHeight;
    }

    public float getShadowOffsetY() {
        return mShadowOffsetY;
    }

    public float[] getTitleShadowBound() {
        return mTitleShadowBound;
    }

    public void setIsDrawingInScreenPreview(boolean isDrawingInScreenPreview) {
        // Setting this neither redraws nor recomputes the shadow. It is read at the next
        // isNeedShowShadow check.
        mIsDrawingInScreenPreview = isDrawingInScreenPreview;
    }

    @Override
    public float getShadowAlpha() {
        // The shadow always uses full opacity.
        return 1.0f;
    }
}
