/*
 * Wraps blur, blend-color and rounded-outline settings on Android views, with gates that decide
 * whether blur may be applied at all. Most setters pass their arguments to a View method named as
 * a string through ReflectUtils.invoke. The gates chain: isBlurSupported needs a system property
 * read once at class load, a secure-setting flag that stays false until setBackgroundBlurEnabled
 * runs, and isMiuiLauncher; the widget, folder and three-layer checks add conditions on top of it.
 * Higher-level helpers combine the setters in a fixed order, and the widget and MamlView paths
 * pair each apply with a matching clear.
 */
package com.miui.home.common.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.data.IMIUIWidgetBasicInfo;
import com.miui.home.state.api.IStateCenter;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.maml.component.MamlView;

import java.util.ArrayList;
import java.util.Arrays;

import miui.os.Build;

public class BlurUtilities {
    /**
     * Upper bound for the radius of the corners given value0 in getSoscCornerRadiusRect, computed
     * once at class load from DimenUtils.dp2px(8.0f).
     */
    private static final int TOP_RADIUS_IN_SPLIT = DimenUtils.dp2px(8.0f);
    /**
     * Filled once during class initialization by isBackgroundBlurSupported and never refreshed, so
     * a later property change is not seen while this class stays loaded.
     */
    private static final boolean IS_BACKGROUND_BLUR_SUPPORTED = isBackgroundBlurSupported();
    /**
     * Starts false and is written only by setBackgroundBlurEnabled, so isBlurSupported and every
     * gate built on it return false until that method has run.
     */
    private static boolean IS_BACKGROUND_BLUR_ENABLED = false;

    /**
     * Memoized result of isThreeLayerBlurSupported; null means not yet computed, and
     * setBackgroundBlurEnabled sets it back to null so the next query re-evaluates.
     */
    private static Boolean sThreeLayerBlurSupportedCache = null;

    /**
     * True when View declares setMiBlurWinIncList(ArrayList); checked once at class load and
     * returned by isSupportSetMiBlurList, so callers can test it before calling
     * setMiBlurWinIncList.
     */
    public static boolean mIsSupportMiBlurList = ReflectUtils.hasMethod(View.class, "setMiBlurWinIncList",
            new Class[]{ArrayList.class});

    public static void setViewBackgroundBlur(View view, int level) {
        ReflectUtils.invoke(View.class, view, "setMiBackgroundBlurMode",
                void.class, new Class[]{int.class}, level);
    }

    public static void setViewBlur(View view, int level) {
        setViewBlur(view, level, -1.0f);
    }

    /**
     * Sets the view blur mode first. Then, only for a non-null view and a radius above zero, it
     * clips the view to a rounded rectangle over its measured size, with that radius on all four
     * corners. The -1 passed by the two-argument overload skips the outline step.
     */
    public static void setViewBlur(View view, int level, float projectedTopLeftCornerRadius) {
        ReflectUtils.invoke(View.class, view, "setMiViewBlurMode",
                void.class, new Class[]{int.class}, level);
        // The negated comparison makes a NaN radius count as not positive, so it also skips the
        // outline.
        if (view == null || !(projectedTopLeftCornerRadius > 0.0f))
            return;
        view.setClipToOutline(true);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), projectedTopLeftCornerRadius);
            }
        });
    }

    public static int multiplyAlphaWithColor(@ColorInt int color, float alphaScale) {
        // Scales only the alpha channel and truncates toward zero: color 0x80FF0000 with
        // alphaScale 0.5 gives alpha 128 * 0.5 = 64, returning 0x40FF0000 with red, green and blue
        // unchanged.
        int argb = Color.argb((int) ((Color.alpha(color) * alphaScale)), Color.red(color), Color.green(color), Color.blue(color));
        return argb;
    }

    public static void setWidgetBackgroundBlendColors(View view) {
        // Builds three blend entries, each a Point whose x holds a color read from resources and
        // whose y holds the number paired with it, and passes them in this order as one list.
        Point light = new Point(ContextCompat.getColor(ContextProvider.INSTANCE.getAppContext(), R.color.pa_widget_blur_color_linear_light), 100);
        Point lab = new Point(ContextCompat.getColor(ContextProvider.INSTANCE.getAppContext(), R.color.pa_widget_blur_color_lab), 106);
        Point src = new Point(ContextCompat.getColor(ContextProvider.INSTANCE.getAppContext(), R.color.pa_widget_blur_color_src_over), 3);
        ArrayList<Point> colors = new ArrayList<>(Arrays.asList(light, lab, src));
        setMiBackgroundBlendColors(view, colors);
    }

    public static void clearBackgroundBlendColors(View view) {
        // Passes null as the list, the same value setEditBlurWithRadius passes when it turns its
        // blend colors off.
        setMiBackgroundBlendColors(view, null);
    }

    private static void setMiBackgroundBlendColors(View view, @Nullable ArrayList<Point> miBackgroundBlendColors) {
        ReflectUtils.invoke(View.class, view, "setMiBackgroundBlendColors",
                void.class, new Class[]{ArrayList.class}, miBackgroundBlendColors);
    }

    public static void setBlurRadius(View view, int miBackgroundBlurRadius) {
        ReflectUtils.invoke(View.class, view, "setMiBackgroundBlurRadius",
                void.class, new Class[]{int.class}, miBackgroundBlurRadius);
    }

    public static void setPassWindowBlurEnable(View view, boolean enable) {
        ReflectUtils.invoke(View.class, view, "setPassWindowBlurEnabled",
                void.class, new Class[]{boolean.class}, enable);
    }

    public static void setBlurColor(View view, int color, int alpha) {
        ReflectUtils.invoke(View.class, view, "addMiBackgroundBlendColor",
                void.class, new Class[]{int.class, int.class}, color, alpha);
    }

    /**
     * Reads the array as consecutive (color, alpha) pairs and adds each through the two-int
     * overload, so {c1, a1, c2, a2} makes two calls. The length must be even, since an odd length
     * makes the last iteration read past the end and throw ArrayIndexOutOfBoundsException.
     */
    public static void setBlurColor(View view, int[] colorAndAlpha) {
        for (int i = 0; i < colorAndAlpha.length; i += 2) {
            setBlurColor(view, colorAndAlpha[i], colorAndAlpha[i + 1]);
        }
    }

    public static void setBlurColorList(View view, ArrayList<Point> colors) {
        ReflectUtils.invoke(View.class, view, "setMiBackgroundBlendColors",
                void.class, new Class[]{ArrayList.class}, colors);
    }

    public static void setEditBlurWithRadius(View view, boolean isSupportEditBlur, float radius, float projectedTopLeftCornerRadius) {
        setEditBlurWithRadius(view, isSupportEditBlur, radius, projectedTopLeftCornerRadius, true);
    }

    public static void setMiBlurWinExc(View view, String isBlend) {
        ReflectUtils.invoke(View.class, view, "setMiBlurWinExc",
                void.class, new Class[]{String.class}, isBlend);
    }

    public static void setMiBlurWinInc(View view, String isBlend) {
        ReflectUtils.invoke(View.class, view, "setMiBlurWinInc",
                void.class, new Class[]{String.class}, isBlend);
    }

    public static void setMiBlurWinIncList(View view, ArrayList<String> isBlend) {
        ReflectUtils.invoke(View.class, view, "setMiBlurWinIncList",
                void.class, new Class[]{ArrayList.class}, isBlend);
    }

    public static void setMiBlurWinExcList(View view, ArrayList<String> isBlend) {
        ReflectUtils.invoke(View.class, view, "setMiBlurWinExcList",
                void.class, new Class[]{ArrayList.class}, isBlend);
    }

    public static boolean isSupportSetMiBlurList() {
        return mIsSupportMiBlurList;
    }

    /**
     * Does nothing unless isBlurSupported is true and the view is non-null. With isSupportEditBlur
     * it picks blur mode 10 while the state center reports an open folder and 1 otherwise, then
     * sets two fixed blend entries; without it, mode 0 and a null blend list turn both off.
     * addCornerSupportForSetMiSelfBlur only decides whether the view clips to the rounded outline.
     */
    public static void setEditBlurWithRadius(View view, boolean isSupportEditBlur, float radius, float projectedTopLeftCornerRadius, boolean addCornerSupportForSetMiSelfBlur) {
        if (!isBlurSupported()) {
            return;
        }
        if (view == null) {
            return;
        }
        if (isSupportEditBlur) {
            setViewBlur(view, isFolderOpened() ? 10 : 1);
            ArrayList<Point> colors = new ArrayList<>();
            colors.add(new Point(Color.argb(0x61, 0x8A, 0x8A, 0x8A), 0x13));
            colors.add(new Point(Color.argb(0x4D, 0x5E, 0x5E, 0x5E), 0x3));
            setBlurColorList(view, colors);
        } else {
            setViewBlur(view, 0);
            setBlurColorList(view, null);
        }
        // A non-positive or NaN radius returns here and leaves any outline provider installed
        // earlier on the view in place.
        if (!(projectedTopLeftCornerRadius > 0.0f))
            return;
        view.setClipToOutline(addCornerSupportForSetMiSelfBlur);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), projectedTopLeftCornerRadius);
            }
        });
    }

    /**
     * Follows the same flow as setEditBlurWithRadius, but uses mode 1 whenever enabled, its own
     * two blend entries, and radius itself as the outline corner radius.
     */
    public static void setSearchIndicatorBlurWithRadius(View view, boolean isSupportEditBlur, float radius, boolean addCornerSupportForSetMiSelfBlur) {
        if (!isBlurSupported()) {
            return;
        }
        if (view == null) {
            return;
        }
        if (isSupportEditBlur) {
            setViewBlur(view, 1);
            ArrayList<Point> colors = new ArrayList<>();
            colors.add(new Point(Color.argb(0x80, 0x3E, 0x3E, 0x3E), 0x12));
            colors.add(new Point(Color.argb(0x59, 0xDE, 0xDE, 0xDE), 0x3));
            setBlurColorList(view, colors);
        } else {
            setViewBlur(view, 0);
            setBlurColorList(view, null);
        }
        if (!(radius > 0.0f))
            return;
        view.setClipToOutline(addCornerSupportForSetMiSelfBlur);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), radius);
            }
        });
    }

    /**
     * Queried on each setEditBlurWithRadius call rather than cached, so the chosen mode follows
     * the folder state at that moment.
     */
    private static boolean isFolderOpened() {
        return IStateCenter.Companion.getInstance().isFolderOpened();
    }

    public static void resetBlurColor(View view) {
        ReflectUtils.invoke(View.class, view, "clearMiBackgroundBlendColor",
                void.class, new Class[]{});
    }

    public static void setBlurScaleRatio(View view, float ratio) {
        // Any exception thrown by the call is logged and not rethrown, so the caller continues.
        try {
            ReflectUtils.invoke(View.class, view, "setMiBackgroundBlurScaleRatio",
                    void.class, new Class[]{float.class}, ratio);
        } catch (Exception e) {
            Log.e("Launcher.BlurUtilities", "calling setMiBackgroundBlurScaleRatioCompat failed.", e);
        }
    }

    public static void chooseBackgroundBlurContainer(View container, View backgroundBlurContainer) {
        // The method is invoked on container, and backgroundBlurContainer is its single argument;
        // failures are logged and not rethrown.
        try {
            ReflectUtils.invoke(View.class, container, "chooseBackgroundBlurContainer",
                    void.class, new Class[]{View.class}, backgroundBlurContainer);
        } catch (Exception e) {
            Log.e("Launcher.BlurUtilities", "calling setMiBackgroundRenderNode failed.", e);
        }
    }

    /**
     * The outline uses the fixed coordinates given here rather than the view size, so it does not
     * follow later resizes; clipping is on only when addCornerSupportForSetMiSelfBlur is true.
     */
    public static void setBlurRoundRect(View view, final int radius, final int left, final int top, final int right, final int bottom, boolean addCornerSupportForSetMiSelfBlur) {
        view.setClipToOutline(addCornerSupportForSetMiSelfBlur);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(left, top, right, bottom, radius);
            }
        });
    }

    /**
     * Unlike the other outline helpers, this one reads getWidth and getHeight when the outline is
     * requested, so it uses the laid-out size rather than the measured one, and it always enables
     * clipping.
     */
    public static void setBlurRoundRect(View view, final int radius) {
        view.setClipToOutline(true);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }

    /**
     * Reads the boolean system property persist.sys.background_blur_supported through the hidden
     * android.os.SystemProperties class, reached by reflection. Returns true only when the result
     * is Boolean.TRUE; a null or false result, or any exception (printed), gives false.
     */
    public static boolean isBackgroundBlurSupported() {
        try {
            @SuppressLint("PrivateApi")
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Object paramsRet = ReflectUtils.invokeObject(systemPropertiesClass, null, "getBoolean", boolean.class,
                    new Class[]{String.class, boolean.class}, "persist.sys.background_blur_supported", false);
            if (Boolean.TRUE.equals(paramsRet)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Re-reads the secure setting background_blur_enable through the content resolver of the
     * activity held by ContextProvider. Only the value 1 counts as enabled, and a missing setting
     * defaults to 0.
     */
    public static void setBackgroundBlurEnabled() {
        IS_BACKGROUND_BLUR_ENABLED = Settings.Secure.getInt(
                ContextProvider.INSTANCE.getActivity().getContentResolver(),
                "background_blur_enable", 0) == 1;
        Log.d("Launcher.BlurUtilities", "setBackgroundBlurEnabled: " + IS_BACKGROUND_BLUR_ENABLED);
        // The cached three-layer result depends on isBlurSupported, so it is cleared here to be
        // recomputed with the new flag.
        sThreeLayerBlurSupportedCache = null;
    }

    public static void setMiSelfBlur(View view, int radius, ArrayList<Point> points) {
        ReflectUtils.invoke(View.class, view, "setMiSelfBlur",
                void.class, new Class[]{int.class, ArrayList.class}, radius, points);
    }

    public static void setMiSelfBlurEnhanceFlag(View view, int glassType, int flag) {
        ReflectUtils.invoke(View.class, view, "setMiSelfBlurEnhanceFlag",
                void.class, new Class[]{int.class, int.class}, glassType, flag);
    }

    /**
     * Turns off, in turn, blend colors, background blur mode, view blur mode, blur radius and
     * pass-window blur. It leaves any outline provider and clipping set by the outline helpers in
     * place.
     */
    public static void clearAllBlur(View view) {
        BlurUtilities.resetBlurColor(view);
        BlurUtilities.setViewBackgroundBlur(view, 0);
        BlurUtilities.setViewBlur(view, 0);
        BlurUtilities.setBlurRadius(view, 0);
        BlurUtilities.setPassWindowBlurEnable(view, false);
        Log.d("Launcher.BlurUtilities", "clearAllBlur: View=" + view);
    }

    /**
     * Base gate for the other checks: all three conditions must hold. isMiuiLauncher is true
     * because isPocoLauncher returns false.
     */
    public static boolean isBlurSupported() {
        return IS_BACKGROUND_BLUR_SUPPORTED && IS_BACKGROUND_BLUR_ENABLED && BuildConfigUtils.isMiuiLauncher();
    }

    public static boolean isFolderBlurSupported(boolean isFolderIconShowPreview) {
        return isBlurSupported() && DeviceConfigs.isUseDefaultFolderIcon(isFolderIconShowPreview);
    }

    public static boolean isWidgetBlurSupported() {
        return isBlurSupported() && HyperOsVersionUtils.atLeastHyperOs2() && !DeviceConfigs.isBeteOs;
    }

    /**
     * Computed on the first call and then frozen: later changes to any input are not seen until
     * setBackgroundBlurEnabled clears the cache. It requires blur support, atLeastHyperOs2, a
     * false DeviceConfigs.isBeteOs, a device outside isNotSupportBlurDevice, and
     * AndroidVersionUtils.ATLEAST_V.
     */
    public static boolean isThreeLayerBlurSupported() {
        if (sThreeLayerBlurSupportedCache == null) {
            sThreeLayerBlurSupportedCache =
                    (isBlurSupported()
                            && HyperOsVersionUtils.atLeastHyperOs2()
                            && !DeviceConfigs.isBeteOs
                            && !isNotSupportBlurDevice()
                            && AndroidVersionUtils.ATLEAST_V);
        }
        return sThreeLayerBlurSupportedCache;
    }

    /**
     * Compares Build.DEVICE against a fixed list of eight device names, calling equals on each
     * literal, so a null device name gives false instead of throwing.
     */
    public static boolean isNotSupportBlurDevice() {
        return "chenfeng".equals(Build.DEVICE) || "peridot".equals(Build.DEVICE) || "thor".equals(Build.DEVICE)
                || "unicorn".equals(Build.DEVICE) || "mayfly".equals(Build.DEVICE)
                || "diting".equals(Build.DEVICE) || "mondrian".equals(Build.DEVICE)
                || "zizhan".equals(Build.DEVICE);
    }

    /**
     * Blend colors are reset before the background blur mode and radius are set.
     * passWindowBlurEnable can only turn pass-window blur on; passing false leaves the view's
     * existing setting untouched.
     */
    public static void setContainerBlur(View container, int level, boolean passWindowBlurEnable, int blurRadius) {
        BlurUtilities.resetBlurColor(container);
        BlurUtilities.setViewBackgroundBlur(container, level);
        if (passWindowBlurEnable) {
            BlurUtilities.setPassWindowBlurEnable(container, true);
        }
        BlurUtilities.setBlurRadius(container, blurRadius);
    }

    public static void setContainerWidgetBlur(View container, int level, boolean passWindowBlurEnable, int blurRadius) {
        BlurUtilities.setContainerBlur(container, level, passWindowBlurEnable, blurRadius);
        // The widget blend colors are set only after setContainerBlur has reset the blend colors.
        BlurUtilities.setWidgetBackgroundBlendColors(container);
        Log.d("Launcher.BlurUtilities", "setContainerBlur: Container=" + container + " BlurMode=" + level + " BlurRadius=" + blurRadius);
    }

    public static void setMiBackgroundBlurEnhanceFlag(View container, boolean enable) {
        ReflectUtils.invoke(View.class, container, "setMiBackgroundBlurEnhanceFlag",
                void.class, new Class[]{int.class, int.class}, enable ? 0 : 1, 1);
    }

    /**
     * Applies blur only when widget blur is supported and the view's tag is an
     * IMIUIWidgetBasicInfo that reports background-blur support; otherwise the view is unchanged.
     * A null view is only logged.
     */
    public static void setWidgetBlurIfSupported(View widgetRootView) {
        if (widgetRootView == null) {
            Log.e("Launcher.BlurUtilities", "setBlurIfSupported: view is null,widget can not blur!");
            return;
        }
        if (isWidgetBlurSupported() && supportWidgetBackgroundBlur(widgetRootView)) {
            setWidgetOrMaMlBlur(widgetRootView);
        }
    }

    /**
     * The MamlView always receives the variable enable_background_blur, 1.0 when blur was applied
     * and 0.0 otherwise. The support flag comes from the caller instead of the view tag.
     */
    public static void setMaMlBlurIfSupported(MamlView mamlView, boolean supportBackgroundBlur) {
        if (mamlView == null) {
            Log.e("Launcher.BlurUtilities", "setBlurIfSupported: view is null, maml can not blur!");
            return;
        }
        Log.d("Launcher.BlurUtilities", "setMaMlBlurIfSupported: isWidgetBlurSupported() = " + BlurUtilities.isWidgetBlurSupported() + "  supportBackgroundBlur = " + supportBackgroundBlur);
        if (BlurUtilities.isWidgetBlurSupported() && supportBackgroundBlur) {
            setWidgetOrMaMlBlur(mamlView);
            mamlView.putVariableNumber("enable_background_blur", 1.0d);
        } else {
            mamlView.putVariableNumber("enable_background_blur", 0.0d);
        }
    }

    /**
     * Shared by the widget and MamlView paths: view blur mode 1, the widget blend colors, and a
     * radius read in pixels from the shortcut_menu_layer_blur_radius dimension.
     */
    public static void setWidgetOrMaMlBlur(View mamlView) {
        BlurUtilities.setViewBlur(mamlView, 1);
        BlurUtilities.setWidgetBackgroundBlendColors(mamlView);
        BlurUtilities.setBlurRadius(mamlView, mamlView.getResources().getDimensionPixelSize(R.dimen.shortcut_menu_layer_blur_radius));
    }

    public static void clearWidgetBlurIfSupported(View widgetRootView) {
        if (widgetRootView == null) {
            Log.e("Launcher.BlurUtilities", "setBlurIfSupported: view is null, widget can not clear blur!");
            return;
        }
        if (isWidgetBlurSupported() && supportWidgetBackgroundBlur(widgetRootView)) {
            clearWidgetOrMaMlBlur(widgetRootView);
        }
    }

    /**
     * Clears blur only under the same gate used to apply it, but sets enable_background_blur to
     * 0.0 on every call with a non-null view.
     */
    public static void clearMaMlBlurIfSupported(MamlView mamlView, boolean supportBackgroundBlur) {
        if (mamlView == null) {
            Log.e("Launcher.BlurUtilities", "setBlurIfSupported: view is null, widget can not clear blur!");
            return;
        }
        if (isWidgetBlurSupported() && supportBackgroundBlur) {
            clearWidgetOrMaMlBlur(mamlView);
        }
        mamlView.putVariableNumber("enable_background_blur", 0.0d);
    }

    /**
     * clearAllBlur does not touch the blend list, so a null list is passed afterwards as the
     * counterpart of setWidgetBackgroundBlendColors.
     */
    public static void clearWidgetOrMaMlBlur(View widgetRootView) {
        BlurUtilities.clearAllBlur(widgetRootView);
        BlurUtilities.clearBackgroundBlendColors(widgetRootView);
    }

    /**
     * Reads the flag from the view's tag. A null view, a null tag or a tag of any other type gives
     * false.
     */
    public static boolean supportWidgetBackgroundBlur(View widgetRootView) {
        if (widgetRootView == null) {
            Log.e("Launcher.BlurUtilities", "setBlurIfSupported: view is null,widget is not support blur!");
            return false;
        }
        Object tag = widgetRootView.getTag();
        if (tag instanceof IMIUIWidgetBasicInfo) {
            return ((IMIUIWidgetBasicInfo) tag).getSupportBackgroundBlur();
        }
        return false;
    }

    /**
     * Returns four corner radii packed into a Rect, not a rectangle. In field order left, top,
     * right, bottom they are the left-top, left-bottom, right-top and right-bottom values.
     */
    public static Rect getSoscCornerRadiusRect(boolean singleCorner, int cornerRadius) {
        int currentState = IStateCenter.Companion.getInstance().getSoscEvent().state;
        boolean isInLargeScreenModeForFold =
                DeviceConfigs.isInFoldDeviceLargeScreenMode(ContextProvider.INSTANCE.getActivity());

        // Shrinks the given radius by dp2px(4.0f), clamped at zero.
        int localESRadius = getBaseRadius(cornerRadius);

        // value0 is the base radius capped at TOP_RADIUS_IN_SPLIT, and value1 is the base radius,
        // or 0 when singleCorner is true. If dp2px(4.0f) is 8 and dp2px(8.0f) is 16, cornerRadius
        // 40 gives a base of 32, value0 16 and value1 32 (0 with singleCorner).
        int value0 = Math.min(localESRadius, TOP_RADIUS_IN_SPLIT);
        int value1 = singleCorner ? 0 : localESRadius;

        int leftTopCornerValue = 0;
        int leftBottomCornorFlagValue = 0;
        int rightTopCornerValue = 0;
        int rightBottomCornorValue = 0;

        // State -1 puts value1 on all four corners. Outside fold large-screen mode, state 0 puts
        // value0 on the two left corners and state 1 on the two right ones. In that mode, state 0
        // puts it on the two top corners and state 1 on the two bottom ones. Any other state
        // leaves all four at 0.
        if (currentState == -1) {
            leftTopCornerValue = value1;
            leftBottomCornorFlagValue = value1;
            rightTopCornerValue = value1;
            rightBottomCornorValue = value1;
        } else if (!isInLargeScreenModeForFold && currentState == 0) {
            leftTopCornerValue = value0;
            leftBottomCornorFlagValue = value0;
            rightTopCornerValue = value1;
            rightBottomCornorValue = value1;
        } else if (!isInLargeScreenModeForFold && currentState == 1) {
            leftTopCornerValue = value1;
            leftBottomCornorFlagValue = value1;
            rightTopCornerValue = value0;
            rightBottomCornorValue = value0;
        } else if (isInLargeScreenModeForFold && currentState == 0) {
            leftTopCornerValue = value0;
            leftBottomCornorFlagValue = value1;
            rightTopCornerValue = value0;
            rightBottomCornorValue = value1;
        } else if (isInLargeScreenModeForFold && currentState == 1) {
            leftTopCornerValue = value1;
            leftBottomCornorFlagValue = value0;
            rightTopCornerValue = value1;
            rightBottomCornorValue = value0;
        }
        return new Rect(leftTopCornerValue, leftBottomCornorFlagValue, rightTopCornerValue, rightBottomCornorValue);
    }

    private static int getBaseRadius(int defaultValue) {
        return Math.max(0, defaultValue - DimenUtils.dp2px(4.0f));
    }
}
