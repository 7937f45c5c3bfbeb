/*
 * Computes two icon pixel sizes, full screen and split screen, from a 10 mm base. The base is
 * scaled by a pair looked up from the device's diagonal inches and by an extra zoom factor from
 * system settings. loadIconSize must run before the getters return anything but 0; GridController
 * calls it when its flag bits ask for it and reads the results when building grids.
 */
package com.miui.home.launcher.grid;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MiuiSettings;
import android.util.Log;
import android.util.Pair;

import com.miui.launcher.utils.MiuiSettingsUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class IconSizeProvider {
    private int mIconSize;
    private int mIconSizeInSplitScreen;

    // 不同屏幕尺寸适配的图标缩放比例
    private static final Map<Float, Pair<Float, Float>> ICON_SIZE_SCALE_MAP = new HashMap<>();

    static {
        // Pair<全面屏缩放比例,分屏缩放比例>
        ICON_SIZE_SCALE_MAP.put(7.8f, new Pair<>(1.05f, 0.8f));
        // Keys are lower bounds in inches: a device uses the pair of the largest key not above its
        // size.
        ICON_SIZE_SCALE_MAP.put(9.8f, new Pair<>(1.24f, 1.05f));
        ICON_SIZE_SCALE_MAP.put(11.8f, new Pair<>(1.29f, 1.05f));
        ICON_SIZE_SCALE_MAP.put(13.8f, new Pair<>(1.35f, 1.05f));
    }

    public static IconSizeProvider getInstance() {
        return IconSizeProvider.SingletonInstance.INSTANCE;
    }

    private static class SingletonInstance {
        private static final IconSizeProvider INSTANCE = new IconSizeProvider();
    }

    private IconSizeProvider() {

    }

    public void loadIconSize(Context context) {
        // 将10mm转为pixel的标准方式,以确保在所有屏幕密度下都具有统一的物理尺寸
        int standardSizePx = SizeUtils.mmToPx(context, 10);

        double deviceInches = SizeUtils.getDeviceInches(context);
        // 获取最接近的缩放对
        Pair<Float, Float> nearestScalePair = getNearestIconSizeScalePair(context, deviceInches);

        float extraScale = calculateExtraScale(context);

        // 计算出实际的图标大小
        mIconSize = (int) (standardSizePx * nearestScalePair.first * extraScale);

        // Example: on an 8-inch device at zoom level 2, a 160 px base gives a split size of 160 ×
        // 0.8 = 128 instead of 133. At 0.97 zoom, or at 9 inches or more, the extra scale still
        // applies.
        if (deviceInches < 9.0 && extraScale > 1) {
            // 小屏且额外放大时，分屏图标不叠加额外缩放
            mIconSizeInSplitScreen = (int) (standardSizePx * nearestScalePair.second);
        } else {
            mIconSizeInSplitScreen = (int) (standardSizePx * nearestScalePair.second * extraScale);
        }
        Log.d("IconSizeProvider", "mStandardSizePx = " + standardSizePx + " extraScale = " + extraScale + " nearestIconSizeScalePair = " + nearestScalePair +
                " iconSize = " + mIconSize + " iconSizeInSplitScreen = " + mIconSizeInSplitScreen);
    }

    private Pair<Float, Float> getNearestIconSizeScalePair(Context context, double deviceInches) {
        // HashMap keys have no order, so the stream takes the maximum key not exceeding the size.
        // Example: 12.0 inches gives 11.8 and 14.6 gives 13.8, while 6.5 finds no key and falls
        // back to the 7.8 pair.
        Float nearestKey = ICON_SIZE_SCALE_MAP.keySet().stream()
                .filter(key -> key <= deviceInches)
                .max(Comparator.naturalOrder())
                .orElse(null);

        if (nearestKey != null) {
            return ICON_SIZE_SCALE_MAP.get(nearestKey);
        }

        // 没有匹配的尺寸时使用默认比例
        return ICON_SIZE_SCALE_MAP.get(7.8f);
    }

    /**
     * Zoom level 1 (also the default when unset) gives 1.0, level 2 gives 1.04, and any other
     * value gives 0.97.
     */
    private float calculateExtraScale(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int zoomLevel = MiuiSettingsUtils.getIntFromSystem(contentResolver,
                "key_screen_zoom_level", 1);

        float scaleFactor;

        switch (zoomLevel) {
            case 1:
                scaleFactor = 1.0f;
                break;
            case 2:
                scaleFactor = 1.04f;
                break;
            default:
                scaleFactor = 0.97f;
                break;
        }

        // A non-default zoom returns at once, so no-word mode can raise the scale only at zoom
        // level 1. Example: zoom level 3 with no-word mode on still gives 0.97.
        if (scaleFactor != 1.0f) {
            return scaleFactor;
        }

        // “无字模式” 为系统级别的无字模式
        boolean isNoWordModeEnabled = MiuiSettings.System.getBoolean(contentResolver,
                "miui_home_no_word_model", false);
        if (isNoWordModeEnabled) {
            scaleFactor = 1.04f;
        }
        return scaleFactor;
    }

    public int getIconSize() {
        return mIconSize;
    }

    public int getIconSizeInSplitScreen() {
        return mIconSizeInSplitScreen;
    }
}
