/*
 * Static helpers for launcher widgets: reading flags from a widget provider's receiver meta-data,
 * deciding whether widget support is on for the device, opening the widget picker's detail page,
 * computing display scale ratios, and finding placed items by widget id. The two Boolean feature
 * flags are computed on first read and cached until their reset method sets them back to null, so
 * a caller must reset after whatever they depend on changes. Every meta-data query goes through
 * getMetaData, which turns null arguments, a missing receiver or a failed lookup into null. The
 * public readers map that null to a fixed default.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.ValueUtils;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.widget.AppWidgetProviderMeta;
import com.miui.home.launcher.widget.device.LauncherWidgetLayoutFactory;

import java.util.HashMap;

import miui.os.Build;

public class MIUIWidgetUtil {
    /**
     * Sizes keyed by "<spanX>x<spanY>" that realStandardSize multiplies by deviceWidth/1080, so
     * they are used as-is at a width of 1080. A span with no key here makes
     * getMamlWidgetScaleRatio fall back to 0.78.
     */
    private static final HashMap<String, Pair<Integer, Integer>> MAML_STANDARD_SIZE = new HashMap<>();
    /**
     * Cached result of isMIUIWidgetSupport. Null means not yet computed, and
     * resetMIUIWidgetSupport puts it back to null.
     */
    private static Boolean IS_MIUI_WIDGET_SUPPORT;
    /**
     * Cached result of isMinusScreen2x1Enabled, with the same null-means-unknown rule and its own
     * reset method.
     */
    private static Boolean IS_MINUS_SCREEN_2X1_ENABLED;

    static {
        // The first pair element is the width and the second the height, matching how
        // getMamlWidgetScaleRatio divides viewWidth by first and viewHeight by second.
        Pair<Integer, Integer> p11 = new Pair<>(186, 440);
        MAML_STANDARD_SIZE.put("1x2", p11);
        Pair<Integer, Integer> p21 = new Pair<>(440, 160);
        MAML_STANDARD_SIZE.put("2x1", p21);
        Pair<Integer, Integer> p22 = new Pair<>(440, 440);
        MAML_STANDARD_SIZE.put("2x2", p22);
        Pair<Integer, Integer> p23 = new Pair<>(440, 720);
        MAML_STANDARD_SIZE.put("2x3", p23);
        Pair<Integer, Integer> p32 = new Pair<>(948, 440);
        MAML_STANDARD_SIZE.put("3x2", p32);
        Pair<Integer, Integer> p41 = new Pair<>(948, 186);
        MAML_STANDARD_SIZE.put("4x1", p41);
        Pair<Integer, Integer> p42 = new Pair<>(948, 440);
        MAML_STANDARD_SIZE.put("4x2", p42);
        Pair<Integer, Integer> p43 = new Pair<>(948, 720);
        MAML_STANDARD_SIZE.put("4x3", p43);
        Pair<Integer, Integer> p44 = new Pair<>(948, 1000);
        MAML_STANDARD_SIZE.put("4x4", p44);
        Pair<Integer, Integer> p52 = new Pair<>(948, 440);
        MAML_STANDARD_SIZE.put("5x2", p52);
        Pair<Integer, Integer> p53 = new Pair<>(948, 720);
        MAML_STANDARD_SIZE.put("5x3", p53);
    }

    /** The padding inside a MIUI widget's cells: only the top one, as the widget containers apply it. */
    public static android.graphics.Rect getMiuiWidgetPadding(Context context) {
        return new android.graphics.Rect(0, DeviceConfigs.getMiuiWidgetPaddingTop(), 0, 0);
    }

    /**
     * Support needs an international build or a device that is not low-level, and DeviceConfig's
     * own check must also pass. The answer is kept until resetMIUIWidgetSupport clears it.
     */
    public static boolean isMIUIWidgetSupport() {
        if (IS_MIUI_WIDGET_SUPPORT == null) {
            IS_MIUI_WIDGET_SUPPORT = (Build.IS_INTERNATIONAL_BUILD || !DeviceConfigs.isLowLevelDevice())
                    && DeviceConfig.isSupportMIUIWidget(Application.getInstance());
        }
        return IS_MIUI_WIDGET_SUPPORT;
    }

    public static boolean isMinusScreen2x1Enabled() {
        if (IS_MINUS_SCREEN_2X1_ENABLED == null) {
            IS_MINUS_SCREEN_2X1_ENABLED = DeviceConfig.isMinusScreen2x1Enabled(Application.getInstance());
        }
        return IS_MINUS_SCREEN_2X1_ENABLED;
    }

    public static void resetMIUIWidgetSupport() {
        IS_MIUI_WIDGET_SUPPORT = null;
    }

    public static void resetMinusScreen2x1Enabled() {
        IS_MINUS_SCREEN_2X1_ENABLED = null;
    }

    /**
     * Missing keys default as follows: miuiWidget false, refresh string empty, minimum interval 0,
     * auto-scale true, blur false. An unreadable meta-data bundle gives null rather than a default
     * object.
     */
    public static AppWidgetProviderMeta parseMetaInfoFromAppWidgetProvider(Context context, ComponentName provider) {
        Bundle metaData = MIUIWidgetUtil.getMetaData(context, provider);
        if (metaData == null) {
            return null;
        }

        boolean miuiWidget = metaData.getBoolean("miuiWidget", false);
        String miuiWidgetRefresh = metaData.getString("miuiWidgetRefresh", "");
        int miuiWidgetRefreshMinInterval = metaData.getInt("miuiWidgetRefreshMinInterval", 0);
        boolean miuiAutoScale = metaData.getBoolean("miuiAutoScale", true);
        boolean supportBackgroundBlur = metaData.getBoolean("supportBackgroundBlur", false);

        return new AppWidgetProviderMeta(miuiWidget, miuiWidgetRefresh,
                miuiWidgetRefreshMinInterval, miuiAutoScale, supportBackgroundBlur);
    }

    /**
     * Looks the provider up as a broadcast receiver with its meta-data. Both direct-boot match
     * flags are set, so the receiver is found whatever its direct-boot awareness.
     */
    private static Bundle getMetaData(Context context, ComponentName provider) {
        if (context == null || provider == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        ActivityInfo ai;
        try {
            ai = pm.getReceiverInfo(provider,
                    PackageManager.GET_META_DATA
                            | PackageManager.MATCH_DIRECT_BOOT_AWARE
                            | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);

            if (ai == null) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MIUIWidgetUtil", "parseMetaInfoFromAppWidgetProvider", e);
            return null;
        }

        // Can still be null when the receiver declares no meta-data, and every caller treats that
        // as absent.
        return ai.metaData;
    }

    public static boolean isMIUIWidget(Context context, ComponentName provider) {
        Bundle metaData = MIUIWidgetUtil.getMetaData(context, provider);
        if (metaData == null) {
            return false;
        }

        return metaData.getBoolean("miuiWidget", false);
    }

    /**
     * The defaults differ: an unreadable meta-data bundle yields false, but a readable bundle that
     * lacks the key yields true.
     */
    public static boolean isMIUIWidgetTransitionAnimation(Context context, ComponentName provider) {
        Bundle metaData = MIUIWidgetUtil.getMetaData(context, provider);
        if (metaData == null) {
            return false;
        }

        return metaData.getBoolean("miuiWidgetTransitionAnimation", true);
    }

    /**
     * Returns false on any null input, when widget support is off, when the provider's miuiWidget
     * flag is not set, or when no activity resolves the intent. It returns true only after
     * startActivity has been called.
     */
    public static boolean startWidgetDetailPage(Activity activity, AppWidgetProviderInfo provider, Bundle data) {
        if (activity == null || provider == null || provider.provider == null || data == null) {
            return false;
        }

        if (!isMIUIWidgetSupport()) {
            return false;
        }

        ComponentName componentName = provider.provider;

        if (!isMIUIWidget(activity, componentName)) {
            return false;
        }

        final String pkgName = componentName.getPackageName();
        String widgetName = data.getString("widgetName", "");
        String implUniqueCode = data.getString("implUniqueCode", "");

        // Removes every "<package>/" occurrence from the name. For example, with package pkg.a,
        // "pkg.a/Clock" becomes "Clock".
        if (!TextUtils.isEmpty(widgetName)) {
            String prefix = pkgName + "/";
            widgetName = widgetName.replace(prefix, "");
        }

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("widget")
                .authority("picker")
                .path("detail")
                .appendQueryParameter("packageName", pkgName)
                .appendQueryParameter("widgetName", widgetName)
                .appendQueryParameter("implUniqueCode", implUniqueCode);

        final Uri uri = uriBuilder.build();
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        final Bundle widgetExtraData = data.getBundle("widgetExtraData");
        if (widgetExtraData != null) {
            intent.putExtra("widgetExtraData", widgetExtraData);
        }

        // Resolving first keeps startActivity from throwing ActivityNotFoundException when nothing
        // handles the URI.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Fold devices always get 0.9, and modes without phone resize scaling get 1.0. Otherwise a
     * five-column grid gets 0.78 whatever autoScale is, and other grids get 0.9 with autoScale or
     * 1 without it.
     */
    public static float getAppWidgetScaleRatio(boolean autoScale) {
        if (DeviceTypeUtils.isFoldDevice()) {
            return 0.9f;
        }
        if (!LauncherModeController.getCurrentMode().supportPhoneResizeWidgetScale()) {
            return 1.0f;
        }
        float scaleRatio;
        if (DeviceConfigs.getCellCountX() == 5) {
            scaleRatio = 0.78f;
        } else {
            scaleRatio = autoScale ? 0.9f : 1;
        }
        return scaleRatio;
    }

    /**
     * Fits the span's scaled size into the view. For example, a 2x2 span on a 1080-wide device has
     * 440x440, so a 396x484 view gives ratios 0.9 and 1.1 and a result of 0.9. Taking the smaller
     * ratio keeps both sides inside the view, and the clamp to [0,1] never enlarges the widget.
     * Fold devices return 0.
     */
    public static float getMamlWidgetScaleRatio(int spanX, int spanY, int viewWidth, int viewHeight) {
        if (DeviceTypeUtils.isFoldDevice()) {
            return 0;
        }
        String standardKey = spanX + "x" + spanY;
        Pair<Integer, Integer> standardSize = MAML_STANDARD_SIZE.get(standardKey);
        if (standardSize == null) {
            Log.i("MIUIWidgetUtil", "spanX = " + spanX + ",spanY = " + spanY + ", no standard size");
            return 0.78f;
        }
        Pair<Float, Float> realStandardSize = MIUIWidgetUtil.realStandardSize(standardSize);
        float widthRatio = (viewWidth * 1.0f) / realStandardSize.first;
        float heightRatio = (viewHeight * 1.0f) / realStandardSize.second;
        Log.i("MIUIWidgetUtil", "spanX = " + spanX + ", spanY = " + spanY + ", viewWidth = " + viewWidth
                + ", viewHeight = " + viewHeight + ", realStandardSize = " + realStandardSize
                + ", widthScale = " + widthRatio + ", heightScale = " + heightRatio);
        float scale = Math.min(widthRatio, heightRatio);
        return ValueUtils.boundToRange(scale, 0f, 1f);
    }

    private static Pair<Float, Float> realStandardSize(Pair<Integer, Integer> standardSize) {
        float scale;
        // In fold large-screen mode the device width is used, and otherwise getDeviceMinSize. A
        // width of 1440 gives a scale of about 1.333, turning 440x440 into about 586.7x586.7. A
        // width of zero or below leaves the sizes unscaled.
        int deviceWidth = DeviceConfigs.isInFoldDeviceLargeScreenMode(Application.getLauncher()) ? DeviceConfigs.getDeviceWidth() : DeviceConfigs.getDeviceMinSize();
        if (deviceWidth > 0) {
            scale = deviceWidth / 1080.0f;
        } else {
            scale = 1;
        }
        return new Pair<>(standardSize.first * scale, standardSize.second * scale);
    }

    /**
     * Returns nothing despite its name. It installs a LauncherWidgetLayoutFactory on a
     * LayoutInflater that has no Factory2 yet, so that later inflations go through it. The null
     * check matters because setFactory2 throws once a factory is set, and any object that is not
     * an inflater is ignored.
     */
    public static void getSystemService(Object compatService) {
        if (compatService instanceof LayoutInflater) {
            LayoutInflater inflater = (LayoutInflater) compatService;
            if (inflater.getFactory2() == null) {
                LauncherWidgetLayoutFactory factory = new LauncherWidgetLayoutFactory();
                inflater.setFactory2(factory);
            }
        }
    }

    /**
     * Linear scan that returns the first widget item with the matching app-widget id, or null when
     * the launcher is null or nothing matches. The two finders below repeat this over MaMl items
     * (gadgetId) and service-delivery items (widgetId).
     */
    public static LauncherAppWidgetInfo findWidgetByWidgetId(BaseLauncher launcher, int widgetId) {
        if (launcher == null) {
            return null;
        }

        LauncherAppWidgetInfo target = null;
        for (LauncherAppWidgetInfo item : launcher.getWidgetItems()) {
            if (item.getAppWidgetId() == widgetId) {
                target = item;
                break;
            }
        }
        return target;
    }

    public static MaMlWidgetInfo findMaMlByWidgetId(BaseLauncher launcher, int widgetId) {
        if (launcher == null) {
            return null;
        }

        MaMlWidgetInfo target = null;
        for (MaMlWidgetInfo item : launcher.getMaMlItems()) {
            if (item.gadgetId == widgetId) {
                target = item;
                break;
            }
        }
        return target;
    }

    public static ServiceDeliveryInfo findServiceDeliveryByWidgetId(BaseLauncher launcher, int widgetId) {
        if (launcher == null) {
            return null;
        }

        ServiceDeliveryInfo target = null;
        for (ServiceDeliveryInfo item : launcher.getServiceDeliveryItems()) {
            if (item.widgetId == widgetId) {
                target = item;
                break;
            }
        }
        return target;
    }
}
