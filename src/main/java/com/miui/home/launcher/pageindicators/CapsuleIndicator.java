/*
 * Builds a rounded pill that shows a start icon and a label for one of two entry points, and opens
 * that entry point when clicked. init places a rounded GradientDrawable behind a centered
 * TextView. mViewType picks the label, the icon and the click action, and refreshWithViewType
 * changes it later. The system dark mode alone sets the background fill, while useDarkResources
 * combines wallpaper lightness and dark mode to pick black or white content. Where the device
 * supports blur, setBgBlurIfSupported swaps the fill for a blur on the background view, and
 * attaching or detaching the view turns that blur on or off.
 */
package com.miui.home.launcher.pageindicators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.MiuixMaterialBlurUtilities;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.SearchBarUtils;

public class CapsuleIndicator extends FrameLayout implements View.OnClickListener, IBlurSupporter{
    /**
     * Fill of the background view, kept so that dark mode and blur changes can repaint it without
     * rebuilding the view.
     */
    private GradientDrawable mBgDrawable;
    // 2: search box, 3: super XiaoAi
    private int mViewType = 2;

    private ImageView mIndicatorBackground;
    protected TextView mIndicatorContent;

    public CapsuleIndicator(Context context) {
        this(context, null);
    }

    public CapsuleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapsuleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setBgBlurIfSupported(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setBgBlurIfSupported(false);
    }

    private void init() {
        // The same height sizes both this view and the background, so the pill fills the indicator
        // vertically.
        int height = getResources().getDimensionPixelSize(R.dimen.capsule_indicator_height);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        setClipToPadding(false);
        mViewType = 2;
        mIndicatorContent = new TextView(getContext());
        // mViewType is 2 at this point, so the label starts as the search text.
        setContentText();
        mIndicatorContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.capsule_indicator_text_size));
        mIndicatorContent.setTextColor(useDarkResources() ? Color.BLACK : Color.WHITE);
        mIndicatorContent.setIncludeFontPadding(false);
        mIndicatorContent.setCompoundDrawablesRelativeWithIntrinsicBounds(getIconRes(), 0, 0, 0);
        // With COMPLEX_UNIT_PX, applyDimension returns the pixel size unchanged, so the gap
        // between icon and text equals capsule_indicator_icon_padding.
        mIndicatorContent.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.capsule_indicator_icon_padding),
                getResources().getDisplayMetrics()));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mIndicatorContent.setLayoutParams(layoutParams);
        mIndicatorContent.setGravity(Gravity.CENTER);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.capsule_indicator_horizontal_padding);
        mIndicatorContent.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        mIndicatorBackground = new ImageView(getContext());
        mIndicatorBackground.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        createBackgroundDrawable();
        // By now mIndicatorBackground is the ImageView built in createBackgroundDrawable, and
        // adding it before the text keeps the text drawn on top.
        addView(mIndicatorBackground);
        addView(mIndicatorContent);

        setOnClickListener(this);
    }

    /**
     * Does nothing when the type is unchanged or the text view is absent. Only types 2 and 3 have
     * a label and icon. Any other value keeps the previous text and clears the start icon, because
     * getIconRes returns 0.
     */
    public void refreshWithViewType(int viewType) {
        if (mViewType == viewType || mIndicatorContent == null) {
            return;
        }
        mViewType = viewType;
        setContentText();
        mIndicatorContent.setCompoundDrawablesRelativeWithIntrinsicBounds(getIconRes(), 0, 0, 0);
    }

    /**
     * Without blur, repaints the solid fill for the new mode. With blur, reapplies the blur, which
     * keeps the fill transparent. Text and icon colors are left to onWallpaperColorChanged.
     */
    public void onDarkModeChanged() {
        if (!BlurUtilities.isBlurSupported()) {
            mBgDrawable.setColor(getDefaultBackgroundColor());
        } else {
            setBgBlurIfSupported(true);
        }
    }

    public void onWallpaperColorChanged() {
        if (mIndicatorContent == null) {
            return;
        }
        mIndicatorContent.setTextColor(useDarkResources() ? Color.BLACK : Color.WHITE);
        mIndicatorContent.setCompoundDrawablesRelativeWithIntrinsicBounds(getIconRes(), 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // For any type other than 2 or 3, a click does nothing.
        if (mViewType == 2) {
            SearchBarUtils.clickSearch(v, false);
        } else if (mViewType == 3) {
            BaseLauncher launcher = Application.getLauncher();
            if (launcher == null) {
                return;
            }
            ScreenView workspace = launcher.getWorkspace();
            if (workspace == null) {
                return;
            }
            // Reached only when both the launcher and its workspace exist, and the click is logged
            // with the workspace's current screen index.
            DeviceConfigs.launchXiaoAi("little");
            AnalyticalDataCollector.trackSearchBarClick(workspace.getCurrentScreenIndex(), 0, "");
        }
    }

    @Override
    public void setBgBlurIfSupported(boolean supported) {
        // When the device lacks blur nothing changes here, and the fill keeps its solid color.
        if (BlurUtilities.isBlurSupported()) {
            if (mBgDrawable != null) {
                // Turning blur on clears the fill so the blur shows through, and turning it off
                // restores the dark or light mode color.
                mBgDrawable.setColor(supported ? Color.TRANSPARENT : getDefaultBackgroundColor());
            }
            // The blur corner radius is half of common_global_search_corner.
            MiuixMaterialBlurUtilities.setSearchIndicatorBlurWithRadius(mIndicatorBackground, supported,
                    getResources().getDimensionPixelSize(com.miui.home.app.R.dimen.common_global_search_corner) / 2, true);
        }
    }

    /**
     * Black content is used only when a light wallpaper is applied and dark mode is off; for
     * example, a light wallpaper in dark mode still gets white.
     */
    private boolean useDarkResources() {
        return WallpaperUtil.hasAppliedLightWallpaper() && !DeviceConfigs.isDarkMode();
    }

    private int getIconRes() {
        if (mViewType == 2) {
            return useDarkResources() ? R.drawable.search_indicator_icon_dark : R.drawable.search_indicator_icon;
        } else if (mViewType == 3) {
            return useDarkResources() ? R.drawable.super_xiaoai_indicator_icon_dark : R.drawable.super_xiaoai_indicator_icon;
        }
        // 0 means no start drawable is set.
        return 0;
    }

    private void createBackgroundDrawable() {
        mBgDrawable = new GradientDrawable();
        mBgDrawable.setShape(GradientDrawable.RECTANGLE);
        float radius = getResources().getDimensionPixelSize(R.dimen.capsule_indicator_bg_radius);
        int color = getDefaultBackgroundColor();
        mBgDrawable.setColor(color);
        mBgDrawable.setCornerRadius(radius);

        // Replaces whatever ImageView mIndicatorBackground held before; this one shows
        // mBgDrawable, stretched by FIT_XY to its full bounds.
        mIndicatorBackground = new ImageView(getContext());
        mIndicatorBackground.setImageDrawable(mBgDrawable);
        mIndicatorBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.capsule_indicator_height));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mIndicatorBackground.setLayoutParams(lp);
    }

    /**
     * Does nothing before the TextView exists, and keeps the old text for types other than 2 and
     * 3.
     */
    private void setContentText() {
        if (mIndicatorContent == null) {
            return;
        }
        if (mViewType == 2) {
            mIndicatorContent.setText(R.string.search_indicator);
        } else if (mViewType == 3) {
            mIndicatorContent.setText(com.miui.home.common.R.string.super_xiao_ai);
        }
    }

    /**
     * Depends only on system dark mode, unlike the content colors, which also depend on the
     * wallpaper.
     */
    private int getDefaultBackgroundColor() {
        return getResources().getColor(DeviceConfigs.isDarkMode() ? R.color.capsule_indicator_bg_dark : R.color.capsule_indicator_bg_light);
    }
}
