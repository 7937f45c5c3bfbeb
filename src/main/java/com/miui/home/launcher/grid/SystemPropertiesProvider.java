/*
 * Reads device and system values once into a single shared instance, for the grid layout code to
 * look up later through plain getters. loadSystemProperties must run before any getter returns a
 * meaningful value: until then every field keeps its Java default, and the text scale stays 1. The
 * loaders depend on their order. The laptop search bar height adds to the status bar height loaded
 * before it. The text scale reads the zoom level that loadAccessibility stores just before it. A
 * loader whose source is missing (no resource id, no cutout, no split bounds) leaves its field at
 * its previous value.
 */
package com.miui.home.launcher.grid;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.R;
import com.miui.home.launcher.common.Utilities;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.util.Set;

import miuix.autodensity.DensityConfigManager;

/**
 * Provides system properties such as device size, bar heights, cutout size and text font scale.
 */
public class SystemPropertiesProvider {

    /**
     * Language tags for which the enlarged text scale is capped at 1.15 instead of 1.25 in
     * getTextScale.
     */
    private static final Set<String> SPECIAL_LANG = Set.of("bo-CN", "ug-CN");

    /**
     * Screen zoom level from the system settings: 2 counts as large, 0 as small, and any other
     * value, including the default 1, as neither.
     */
    private int mAccessibility;
    private float mTextFontScale = 1f;
    private double mDeviceInches;
    private int mDeviceShortSize;
    private int mDeviceLongSize;
    private int mStatusBarHeight;
    private int mNavigationBarHeight;
    private int mGestureLineHeight;
    private boolean mGestureEnable;
    private int mWidthInSplitLandscape;
    private int mHeightInSplitLandscape;
    private int mLaptopSearchBarHeight;
    private int mCutoutHeight;

    private SystemPropertiesProvider() {

    }

    /**
     * Holder class: the JVM builds INSTANCE once, on the first getInstance call, through class
     * initialization.
     */
    private static class SingletonInstance {
        private static final SystemPropertiesProvider INSTANCE = new SystemPropertiesProvider();
    }

    public static SystemPropertiesProvider getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Call again after a configuration or settings change to refresh the values; nothing here
     * reloads them on its own.
     */
    public void loadSystemProperties(Context context) {
        loadDeviceSize(context);
        loadStatusBarHeight(context);
        loadNavigationBarHeight(context);
        loadGestureLineHeight(context);
        loadGestureEnabled(context);
        loadLandSplitDeviceSize();
        loadLaptopSearchBarHeight(context);
        loadCutoutHeight(context);
        loadAccessibility(context);
        loadTextFontScale(context);
    }

    public boolean isAccessibilityDisplaySizeLarge() {
        return mAccessibility == 2;
    }

    public boolean isAccessibilityDisplaySizeSmall() {
        return mAccessibility == 0;
    }

    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    public int getGestureLineHeight() {
        return mGestureLineHeight;
    }

    public int getDeviceShortSize() {
        return mDeviceShortSize;
    }

    public int getDeviceLongSize() {
        return mDeviceLongSize;
    }

    public boolean isGestureEnable() {
        return mGestureEnable;
    }

    public int getWidthInSplitLandscape() {
        return mWidthInSplitLandscape;
    }

    public int getHeightInSplitLandscape() {
        return mHeightInSplitLandscape;
    }

    public int getLaptopSearchBarHeight() {
        return mLaptopSearchBarHeight;
    }

    public int getCutoutHeight() {
        return mCutoutHeight;
    }

    public double getDeviceInches() {
        return mDeviceInches;
    }

    public float getTextFontScale() {
        return mTextFontScale;
    }

    private void loadLandSplitDeviceSize() {
        // Bounds of the left or top pane in a 1:1 landscape split; when null, the previous width
        // and height stay in place.
        Rect r = SoscSplitScreenController.getInstance().getPreloadBoundsLandLeftOrTopPad_1_1();
        if (r != null) {
            mWidthInSplitLandscape = r.width();
            mHeightInSplitLandscape = r.height();
            Log.d("SystemPropertiesProvider","loadLandSplitDeviceSize mWidthInSplitLandscape = "
                    + mWidthInSplitLandscape +" ,mHeightInSplitLandscape = "+mHeightInSplitLandscape);
        }
    }

    private void loadLaptopSearchBarHeight(Context context) {
        // Status bar plus the bar height plus its vertical padding on both sides, e.g. 80 + 2 * 12
        // + 40 = 144 px.
        mLaptopSearchBarHeight = mStatusBarHeight
                + 2 * context.getResources().getDimensionPixelOffset(R.dimen.laptop_search_bar_padding_vertical)
                + context.getResources().getDimensionPixelOffset(R.dimen.laptop_search_bar_height);
    }

    /**
     * The short and long sizes come from the real metrics, which include areas the system bars
     * cover, while the inches come from SizeUtils and use the resource metrics.
     */
    private void loadDeviceSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        mDeviceInches = SizeUtils.getDeviceInches(context);
        // Min and max make the sizes independent of rotation: 1080x2400 and 2400x1080 both give
        // short 1080 and long 2400.
        mDeviceShortSize = Math.min(dm.widthPixels, dm.heightPixels);
        mDeviceLongSize = Math.max(dm.widthPixels, dm.heightPixels);
        Log.d("SystemPropertiesProvider", "loadDeviceSize mDeviceInches = " + mDeviceInches
                + " ,mDeviceShortSize = " + mDeviceShortSize
                + " ,mDeviceLongSize = " + mDeviceLongSize);
    }

    private void loadStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such dimen, and the field then keeps
        // its old value.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            mStatusBarHeight = context.getResources().getDimensionPixelSize(id);
            Log.d("SystemPropertiesProvider", "loadStatusBarHeight mStatusBarHeight = " + mStatusBarHeight);
        }
    }

    private void loadNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            mNavigationBarHeight = context.getResources().getDimensionPixelSize(id);
            Log.d("SystemPropertiesProvider", "loadNavigationBarHeight mNavigationBarHeight = "
                    + mNavigationBarHeight);
        }
    }

    private void loadGestureLineHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            mGestureLineHeight = context.getResources().getDimensionPixelSize(id);
            Log.d("SystemPropertiesProvider", "loadGestureLineHeight mGestureLineHeight = " + mGestureLineHeight);
        }
    }

    private void loadCutoutHeight(Context context) {
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        if (windowManager != null) {
            DisplayCutout cutout = windowManager.getDefaultDisplay().getCutout();
            if (cutout != null) {
                int cutoutLeft = cutout.getSafeInsetLeft();
                int cutoutTop = cutout.getSafeInsetTop();
                int cutoutRight = cutout.getSafeInsetRight();
                int cutoutBottom = cutout.getSafeInsetBottom();
                // Takes the largest of the four safe insets, so a top notch with insets 0, 90, 0,
                // 0 gives 90 whatever the rotation.
                mCutoutHeight = Math.max(Math.max(cutoutTop, cutoutBottom),
                        Math.max(cutoutLeft, cutoutRight));
                Log.d("SystemPropertiesProvider", "loadCutoutHeight cutoutLeft = " + cutoutLeft
                        + " ,cutoutTop = " + cutoutTop + " ,cutoutRight = " + cutoutRight
                        + " ,cutoutBottom = " + cutoutBottom);
            }
        }
    }

    private void loadGestureEnabled(Context context) {
        // Gestures count as enabled if either global flag is set.
        mGestureEnable = MiuiSettingsUtils.getGlobalBoolean(context.getContentResolver(), "force_fsg_nav_bar")
                || MiuiSettingsUtils.getGlobalBoolean(context.getContentResolver(), "force_immersive_nav_bar");
        Log.d("SystemPropertiesProvider", "loadGestureEnabled mGestureEnable = " + mGestureEnable);
    }

    private void loadAccessibility(Context context) {
        mAccessibility = MiuiSettingsUtils.getIntFromSystem(context.getContentResolver(),
                "key_screen_zoom_level", 1);
        Log.d("SystemPropertiesProvider", "loadAccessibility mAccessibility = " + mAccessibility);
    }

    private void loadTextFontScale(Context context) {
        mTextFontScale = getTextScale(context);
        Log.d("SystemPropertiesProvider", "loadTextFontScale mTextFontScale = " + mTextFontScale);
    }

    /**
     * Reads the zoom level through the singleton, which is this same object, so loadAccessibility
     * must have run first.
     */
    private float getTextScale(Context context) {
        SystemPropertiesProvider systemPropertiesProvider = SystemPropertiesProvider.getInstance();
        // A large zoom level fixes the scale at 1.25, or 1.15 for the special languages, and the
        // system font scale is ignored.
        if (systemPropertiesProvider.isAccessibilityDisplaySizeLarge()) {
            if (SPECIAL_LANG.contains(Utilities.getCurrentLanguage())) {
                return 1.15f;
            }
            return 1.25f;
        }
        if (systemPropertiesProvider.isAccessibilityDisplaySizeSmall()) {
            return 0.9f;
        }

        float fontScale = getCurrentFontScale(context);
        Log.d("SystemPropertiesProvider", "getTextScale--before fontScale = " + fontScale);

        // Clamps the font scale to the range 0.9 to 1.25, with a 1.15 ceiling for the special
        // languages. For example, 1.3 gives 1.25, 1.2 in bo-CN gives 1.15, and 0.85 gives 0.9.
        float titleScale = fontScale > 1.25f ? 1.25f : fontScale;
        if (SPECIAL_LANG.contains(Utilities.getCurrentLanguage()) && fontScale > 1.15f) {
            titleScale = 1.15f;
        }
        if (fontScale < 0.9f) {
            titleScale = 0.9f;
        }
        Log.d("SystemPropertiesProvider", "getTextScale--after titleScale = " + titleScale);
        return titleScale;
    }

    /**
     * When auto-density is on and DensityConfigManager has an origin configuration, that
     * configuration's fontScale is used in place of the one in the current resources.
     */
    public float getCurrentFontScale(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        if (DensityConfigManager.getInstance().isAutoDensityEnabled()) {
            if (DensityConfigManager.getInstance().getOriginConfig() != null) {
                fontScale = DensityConfigManager.getInstance().getOriginConfig().fontScale;
            }
        }
        return fontScale;
    }

}
