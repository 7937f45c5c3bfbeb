/*
 * Applies and clears blur effects on launcher views by calling View methods by name through
 * ReflectUtils, and draws the blurred area as a rounded outline. Whether blur runs at all depends
 * on three things. A device system property is read once when the class loads. A secure setting is
 * cached by setBackgroundBlurEnabled. Utilities.isMiuiLauncher must also pass. Because the cached
 * setting starts false, every isBlur* check returns false until setBackgroundBlurEnabled has run.
 * Higher-level helpers for elements, containers, folder icons, widgets and MAML views are built
 * from the small setters and combine mode, radius, blend colors and outline.
 */
package com.miui.home.launcher.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Point;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.common.widget.RoundedCornerEnforcement;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.maml.component.MamlView;

import java.util.ArrayList;
import java.util.Arrays;

import miui.os.Build;

public class BlurUtilities {
    private static final String TAG = "Launcher.BlurUtilities";

    /**
     * Evaluated once during class initialization, so a later change to the system property is not
     * seen until the process restarts.
     */
    private static final boolean IS_BACKGROUND_BLUR_SUPPORTED = isBackgroundBlurSupported();
    /**
     * Stays false until setBackgroundBlurEnabled reads the secure setting, which keeps every gate
     * below closed until then.
     */
    private static boolean IS_BACKGROUND_BLUR_ENABLED = false;

    /**
     * Calls the View method setMiBackgroundBlurMode by name with blurMode unchanged; clearAllBlur
     * and setContainerBlur pass their own modes through here, with clearAllBlur passing 0.
     */
    public static void setViewBackgroundBlur(View view, int blurMode) {
        ReflectUtils.invoke(View.class, view, "setMiBackgroundBlurMode", void.class,
                new Class<?>[]{int.class}, blurMode);
    }

    public static void setViewBlur(View view, int blurMode) {
        // A radius of -1 fails the radius > 0 test below, so this overload changes the blur mode
        // only and leaves any existing outline as it is.
        setViewBlur(view, blurMode, -1f);
    }

    public static void setViewBlur(View view, int blurMode, float radius) {
        ReflectUtils.invoke(View.class, view, "setMiViewBlurMode", void.class,
                new Class<?>[]{int.class}, blurMode);

        // The reflective call above is made even when view is null; only the outline setup is
        // skipped for a null view or a non-positive radius.
        if (view != null && radius > 0) {
            view.setClipToOutline(true);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The measured size is read each time the outline is queried, so the rounded
                    // rectangle follows the latest measure pass rather than the size at setup.
                    int width = view.getMeasuredWidth();
                    int height = view.getMeasuredHeight();
                    outline.setRoundRect(0, 0, width, height, radius);
                }
            });
        }
    }

    /**
     * Scales only the alpha channel and truncates it. For example, 0x80FF0000 with ratio 0.5 gives
     * alpha (int)(128 * 0.5) = 64, which is 0x40FF0000; a ratio in 0..1 keeps alpha within 0..255.
     */
    public static int multiplyAlphaWithColor(int color, float alphaRatio) {
        return Color.argb(
                (int) (Color.alpha(color) * alphaRatio),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    public static void setWidgetBackgroundBlendColors(View view) {
        // Each Point carries a resolved color in x and an integer in y, and the list keeps this
        // order when it is handed to setMiBackgroundBlendColors.
        ArrayList<Point> blendColors = new ArrayList<>(Arrays.asList(
                new Point(ContextCompat.getColor(Application.getInstance(), R.color.pa_widget_blur_color_linear_light), 100),
                new Point(ContextCompat.getColor(Application.getInstance(), R.color.pa_widget_blur_color_lab), 106),
                new Point(ContextCompat.getColor(Application.getInstance(), R.color.pa_widget_blur_color_src_over), 3)
        ));
        BlurUtilities.setMiBackgroundBlendColors(view, blendColors);
    }

    public static void clearBackgroundBlendColors(View view) {
        // Passes null as the whole list instead of an empty list.
        BlurUtilities.setMiBackgroundBlendColors(view, null);
    }

    private static void setMiBackgroundBlendColors(View view, ArrayList<Point> blendColors) {
        ReflectUtils.invoke(View.class, view, "setMiBackgroundBlendColors", void.class,
                new Class<?>[]{ArrayList.class}, blendColors);
    }

    public static void setBlurRadius(View view, int radius) {
        ReflectUtils.invoke(View.class, view, "setMiBackgroundBlurRadius", void.class,
                new Class<?>[]{int.class}, radius);
    }

    public static void setPassWindowBlurEnable(View view, boolean enable) {
        ReflectUtils.invoke(View.class, view, "setPassWindowBlurEnabled", void.class,
                new Class<?>[]{boolean.class}, enable);
    }

    /**
     * Adds a single (stage, color) entry via addMiBackgroundBlendColor; resetBlurColor is the call
     * that empties the accumulated entries.
     */
    public static void setBlurColor(View view, int stage, int color) {
        ReflectUtils.invoke(View.class, view, "addMiBackgroundBlendColor", void.class,
                new Class<?>[]{int.class, int.class}, stage, color);
    }

    /**
     * Reads the array as consecutive (stage, color) pairs, so {s0, c0, s1, c1} makes two calls. An
     * odd length throws ArrayIndexOutOfBoundsException on the last element, after the earlier
     * pairs have already been applied.
     */
    public static void setBlurColor(View view, int[] colors) {
        for (int i = 0; i < colors.length; i += 2) {
            setBlurColor(view, colors[i], colors[i + 1]);
        }
    }

    /**
     * Same reflective target as setMiBackgroundBlendColors, but public so callers can supply their
     * own list or null.
     */
    public static void setBlurColorList(View view, ArrayList<Point> blendColors) {
        ReflectUtils.invoke(View.class, view, "setMiBackgroundBlendColors", void.class,
                new Class<?>[]{ArrayList.class}, blendColors);
    }

    public static void setEditBlurWithRadius(View view, boolean focused, float blurRadius, float cornerRadius) {
        setEditBlurWithRadius(view, focused, blurRadius, cornerRadius, true);
    }

    public static void setMiBlurWinExc(View view, String ignorePkg) {
        ReflectUtils.invoke(View.class, view, "setMiBlurWinExc", void.class,
                new Class<?>[]{String.class}, ignorePkg);
    }

    public static void setMiBlurWinInc(View view, String ignorePkg) {
        ReflectUtils.invoke(View.class, view, "setMiBlurWinInc", void.class,
                new Class<?>[]{String.class}, ignorePkg);
    }

    /**
     * Does nothing unless isBlurSupported and view is non-null. Focus picks the blur mode: 10
     * while the folder overlay is open, 1 otherwise, and 0 when unfocused together with a null
     * color list. The rounded outline is installed whenever cornerRadius > 0, in both focus
     * states.
     */
    public static void setEditBlurWithRadius(View view, boolean focused, float blurRadius, float cornerRadius,
                                             boolean clipToOutLine) {
        if (!isBlurSupported()) {
            return;
        }
        if (view == null) {
            return;
        }
        if (focused) {
            setViewBlur(view, isFolderOpened() ? 10 : 1);
            ArrayList<Point> blendColors = new ArrayList<>();
            // Here x is the color and y the integer passed with it, the same Point layout used in
            // setWidgetBackgroundBlendColors.
            blendColors.add(new Point(0x618A8A8A, 19));
            blendColors.add(new Point(0x4D5E5E5E, 3));
            setBlurColorList(view, blendColors);
        } else {
            setViewBlur(view, 0);
            setBlurColorList(view, null);
        }

        if (cornerRadius > 0) {
            view.setClipToOutline(clipToOutLine);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int width = view.getMeasuredWidth();
                    int height = view.getMeasuredHeight();
                    outline.setRoundRect(0, 0, width, height, cornerRadius);
                }
            });
        }
    }

    private static boolean isFolderOpened() {
        Launcher launcherHome = Application.getLauncher();
        // Returns false when no launcher instance is registered; a non-null launcher is expected
        // to return a non-null folder cling.
        return launcherHome != null && launcherHome.getFolderCling().isOpened();
    }

    public static void resetBlurColor(View view) {
        ReflectUtils.invoke(View.class, view, "clearMiBackgroundBlendColor", void.class,
                new Class<?>[]{});
    }

    public static void setBlurScaleRatio(View view, float ratio) {
        try {
            ReflectUtils.invoke(View.class, view, "setMiBackgroundBlurScaleRatio", void.class,
                    new Class<?>[]{float.class}, ratio);
        } catch (Exception e) {
            Log.e(TAG, "calling setMiBackgroundBlurScaleRatioCompat failed.", e);
        }
    }

    public static void chooseBackgroundBlurContainer(View view, View replaceView) {
        try {
            ReflectUtils.invoke(View.class, view, "chooseBackgroundBlurContainer", void.class,
                    new Class<?>[]{View.class}, replaceView);
        } catch (Exception e) {
            Log.e(TAG, "calling setMiBackgroundRenderNode failed.", e);
        }
    }

    /**
     * The rectangle is fixed when the provider is made, so it does not follow later size changes
     * unless this is called again; setFolderIconBlur depends on that after measuring.
     */
    public static void setBlurRoundRect(View view, int radius, int left, int top, int right, int bottom, boolean clipToOutLine) {
        view.setClipToOutline(clipToOutLine);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(left, top, right, bottom, radius);
            }
        });
    }

    /**
     * Unlike the measured-size outlines above, this uses getWidth/getHeight, so it reflects the
     * laid-out size at query time and always clips.
     */
    public static void setBlurRoundRect(View view, int roundRectRadius) {
        view.setClipToOutline(true);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), roundRectRadius);
            }
        });
    }

    /**
     * Calls SystemProperties.getBoolean through reflection with a default of false.
     * Boolean.TRUE.equals turns a null or non-Boolean result into false, and any exception is
     * printed and also yields false.
     */
    public static boolean isBackgroundBlurSupported() {
        try {
            return Boolean.TRUE.equals(ReflectUtils.invokeObject(Class.forName("android.os.SystemProperties"), null,
                    "getBoolean", boolean.class, new Class<?>[]{String.class, boolean.class},
                    "persist.sys.background_blur_supported", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the value 1 enables blur, and an absent setting counts as 0. Call it again after the
     * setting changes, since the result is cached in a static field.
     */
    public static void setBackgroundBlurEnabled(Launcher home) {
        IS_BACKGROUND_BLUR_ENABLED = (Settings.Secure.getInt(home.getContentResolver(), "background_blur_enable", 0) == 1);
        Log.d(TAG, "setBackgroundBlurEnabled: " + IS_BACKGROUND_BLUR_ENABLED);
    }

    /**
     * Clears blend colors first, then both blur modes, the radius and pass-window blur, leaving
     * every blur property this class sets at its off value except the outline.
     */
    public static void clearAllBlur(View view) {
        resetBlurColor(view);
        setViewBackgroundBlur(view, 0);
        setViewBlur(view, 0);
        setBlurRadius(view, 0);
        setPassWindowBlurEnable(view, false);
        Log.d(TAG, "clearAllBlur: View=" + view);
    }

    /**
     * All three conditions must hold; the folder, widget and three-layer checks below all build on
     * this one.
     */
    public static boolean isBlurSupported() {
        return IS_BACKGROUND_BLUR_SUPPORTED && IS_BACKGROUND_BLUR_ENABLED && Utilities.isMiuiLauncher();
    }

    /** The device and the user setting allow blur, whatever the theme or launcher build. */
    public static boolean isBlurSupportedWithoutTheme() {
        // Skips Utilities.isMiuiLauncher, so it can be true where isBlurSupported is false.
        return IS_BACKGROUND_BLUR_SUPPORTED && IS_BACKGROUND_BLUR_ENABLED;
    }

    public static boolean isFolderBlurSupported(boolean isDefaultFolderIcon) {
        return isBlurSupported() && DeviceConfig.isUseDefaultFolderIcon(isDefaultFolderIcon);
    }

    public static boolean isWidgetBlurSupported() {
        // Adds the level and DeviceConfig.isBeteOs conditions on top of isBlurSupported.
        return isBlurSupported() && Utilities.isAboveLevel2() && !DeviceConfig.isBeteOs;
    }

    public static boolean isThreeLayerBlurSupported() {
        // Stricter than isWidgetBlurSupported: it also excludes the devices listed in
        // isNotSupportBlurDevice and needs Utilities.ATLEAST_V.
        return isBlurSupported() && Utilities.isAboveLevel2() && !DeviceConfig.isBeteOs &&
                !isNotSupportBlurDevice() && Utilities.ATLEAST_V;
    }

    /**
     * Compares Build.DEVICE against eight fixed names with equals on the constant, so a null
     * device value returns false.
     */
    public static boolean isNotSupportBlurDevice() {
        String deveice = Build.DEVICE;
        return "chenfeng".equals(deveice) || "peridot".equals(deveice) || "thor".equals(deveice) ||
                "unicorn".equals(deveice) || "mayfly".equals(deveice) || "diting".equals(deveice) || "mondrian".equals(deveice) ||
                "zizhan".equals(deveice);
    }

    /**
     * Each pair of color arguments is applied as (stage, color) through setBlurColor. Dark mode
     * adds the light1st, dark1st and dark2nd pairs, and light mode adds light2nd, light3rd and
     * dark3rd. With keepBlurColor true these entries are appended to any existing ones.
     */
    public static void setElementBlur(View element, int blurMode, int blurRoundRectRadius, boolean keepBlurColor,
                                      int light1stBlurColor1st,  int light1stBlurColor2nd, int light2ndBlurColor1st, int light2ndBlurColor2nd,
                                      int dark1stBlurColor1st, int dark1stBlurColor2nd, int light3rdBlurColor1st, int light3rdBlurColor2nd,
                                      int dark2ndBlurColor1st, int dark2ndBlurColor2nd, int dark3rdBlurColor1st, int dark3rdBlurColor2nd) {
        if (!keepBlurColor) {
            resetBlurColor(element);
        }
        setViewBlur(element, blurMode);
        setBlurRoundRect(element, blurRoundRectRadius);
        if (DeviceConfig.isDarkMode()) {
            setBlurColor(element, light1stBlurColor1st, light1stBlurColor2nd);
            setBlurColor(element, dark1stBlurColor1st, dark1stBlurColor2nd);
            setBlurColor(element, dark2ndBlurColor1st, dark2ndBlurColor2nd);
        } else {
            setBlurColor(element, light2ndBlurColor1st, light2ndBlurColor2nd);
            setBlurColor(element, light3rdBlurColor1st, light3rdBlurColor2nd);
            setBlurColor(element, dark3rdBlurColor1st, dark3rdBlurColor2nd);
        }
        Log.d(TAG, "setElementBlur: Element=" + element
                + " BlurMode=" + blurMode + " BlurRoundRectRadius=" + blurRoundRectRadius);
    }

    /**
     * Clears blend colors before setting mode and radius. A false passWindowBlurEnable leaves the
     * previous pass-window state as it was instead of turning it off.
     */
    public static void setContainerBlur(View container, int blurMode, boolean passWindowBlurEnable, int blurRadius) {
        resetBlurColor(container);
        setViewBackgroundBlur(container, blurMode);
        if (passWindowBlurEnable) {
            setPassWindowBlurEnable(container, true);
        }
        setBlurRadius(container, blurRadius);
    }

    public static void setContainerWidgetBlur(View container, int blurMode, boolean passWindowBlurEnable, int blurRadius) {
        setContainerBlur(container, blurMode, passWindowBlurEnable, blurRadius);
        // Runs after setContainerBlur so the widget blend list replaces what the reset left.
        setWidgetBackgroundBlendColors(container);
        Log.d(TAG, "setContainerBlur: Container=" + container
                + " BlurMode=" + blurMode + " BlurRadius=" + blurRadius);
    }

    /**
     * The Boolean is auto-unboxed, so a null isDefaultFolderIcon throws NullPointerException.
     */
    public static int getFolderIconBlurRoundRectRadius(Context context, Boolean isDefaultFolderIcon, ImageView previewBackground) {
        return isDefaultFolderIcon
                ? calFolderIconRoundRectRadius(context, previewBackground)
                : (int) RoundedCornerEnforcement.computeEnforcedRadius(context);
    }

    public static void setFolderIconBlur(View folderIcon, int folderIconBlurRoundRectRadius, int light1stBlurColor1st, int light1stBlurColor2nd, int light2ndBlurColor1st,
                                         int light2ndBlurColor2nd, int dark1stBlurColor1st, int dark1stBlurColor2nd, int light3rdBlurColor1st,
                                         int light3rdBlurColor2nd, int folderIconBlurMode) {
        // Returns before any change when the icon is unmeasured, because the blur rectangle below
        // is derived from the measured size.
        if (folderIcon.getMeasuredWidth() == 0 || folderIcon.getMeasuredHeight() == 0) return;
        resetBlurColor(folderIcon);
        setViewBlur(folderIcon, folderIconBlurMode);

        if (DeviceConfig.isDarkMode()) {
            setBlurColor(folderIcon, light1stBlurColor1st, light1stBlurColor2nd);
            setBlurColor(folderIcon, dark1stBlurColor1st, dark1stBlurColor2nd);
        } else {
            setBlurColor(folderIcon, light2ndBlurColor1st, light2ndBlurColor2nd);
            setBlurColor(folderIcon, light3rdBlurColor1st, light3rdBlurColor2nd);
        }
        // The rectangle is inset by padding, so a 120x120 icon with padding 10 on every side clips
        // to (10, 10, 110, 110). The clip flag is false, so the outline is set without clipping.
        setBlurRoundRect(folderIcon, folderIconBlurRoundRectRadius,
                folderIcon.getPaddingLeft(), folderIcon.getPaddingTop(),
                folderIcon.getMeasuredWidth() - folderIcon.getPaddingRight(),
                folderIcon.getMeasuredHeight() - folderIcon.getPaddingBottom(), false);
        Log.d(TAG, "setFolderIconBlur: Folder=" + folderIcon
                + " BlurMode=" + folderIconBlurMode + " BlurRoundRectRadius=" + folderIconBlurRoundRectRadius
                + " BlurRect=" + folderIcon.getPaddingLeft() + "," + folderIcon.getPaddingTop()
                + "," + (folderIcon.getMeasuredWidth() - folderIcon.getPaddingRight())
                + "," + (folderIcon.getMeasuredHeight() - folderIcon.getPaddingBottom()));
    }

    /**
     * Scales the default corner radius by how much the preview is enlarged. For example, a 150px
     * preview with a 100px default icon width gives a scale of 1.5, and a 20px default radius
     * becomes (int)30.0 = 30.
     */
    public static int calFolderIconRoundRectRadius(Context context, ImageView previewBackground) {
        float scale = (float) previewBackground.getMeasuredWidth() /
                context.getResources().getDimensionPixelSize(R.dimen.config_icon_width_default);
        return (int) (context.getResources().getDimensionPixelSize(R.dimen.folder_icon_1x1_rect_round_radius_default) * scale);
    }

    public static void setMiBackgroundBlurEnhanceFlag(View view, boolean isLightMode) {
        // Passes 1 for dark mode and 0 for light mode as the first argument; the second argument
        // is always 1.
        ReflectUtils.invoke(View.class, view, "setMiBackgroundBlurEnhanceFlag", void.class,
                new Class<?>[]{int.class, int.class}, !isLightMode ? 1 : 0, 1);
    }

    public static void setWidgetBlurIfSupported(View view) {
        if (view == null) {
            Log.e(TAG, "setBlurIfSupported: view is null,widget can not blur!");
            return;
        }
        // Needs both the global widget check and the per-view flag from the view's tag.
        if (!isWidgetBlurSupported() || !supportWidgetBackgroundBlur(view)) {
            return;
        }
        setWidgetOrMaMlBlur(view);
    }

    /**
     * Writes enable_background_blur in every path after the null check: 1.0 only once blur has
     * been applied, and 0.0 when it is not supported or not requested.
     */
    public static void setMaMlBlurIfSupported(MamlView view, boolean backgroundBlur) {
        if (view == null) {
            Log.e(TAG, "setBlurIfSupported: view is null, maml can not blur!");
            return;
        }
        Log.d(TAG, "setMaMlBlurIfSupported: isWidgetBlurSupported() = " + isWidgetBlurSupported() + "  supportBackgroundBlur = " + backgroundBlur);

        if (!isWidgetBlurSupported() || !backgroundBlur) {
            view.putVariableNumber("enable_background_blur", 0.0);
            return;
        }
        setWidgetOrMaMlBlur (view);
        view.putVariableNumber("enable_background_blur", 1.0);
    }

    public static void setWidgetOrMaMlBlur(View view) {
        // Mode 1, the widget blend colors, and a radius taken from the shortcut-menu layer
        // dimension make up the full widget and MAML blur state.
        setViewBlur(view, 1);
        setWidgetBackgroundBlendColors(view);
        setBlurRadius(view, view.getResources().getDimensionPixelSize(R.dimen.shortcut_menu_layer_blur_radius));
    }

    public static void clearWidgetBlurIfSupported(View view) {
        if (view == null) {
            Log.e(TAG, "setBlurIfSupported: view is null, widget can not clear blur!");
            return;
        }
        if (!isWidgetBlurSupported() || !supportWidgetBackgroundBlur(view)) {
             return;
         }
        clearWidgetOrMaMlBlur(view);
    }

    public static void clearMaMlBlurIfSupported(MamlView view, boolean backgroundBlur) {
        if (view == null) {
            Log.e(TAG, "setBlurIfSupported: view is null, widget can not clear blur!");
            return;
        }
        // Unlike the set path, both branches write 0.0, so the MAML variable ends at 0 either way.
        if (!isWidgetBlurSupported() || !backgroundBlur) {
            view.putVariableNumber("enable_background_blur", 0.0);
            return;
        }
        clearWidgetOrMaMlBlur(view);
        view.putVariableNumber("enable_background_blur", 0.0);
    }

    public static void clearWidgetOrMaMlBlur(View view) {
        // clearAllBlur empties the added entries through clearMiBackgroundBlendColor, and then the
        // blend list itself is set to null.
        clearAllBlur(view);
        clearBackgroundBlendColors(view);
    }

    public static boolean supportWidgetBackgroundBlur(View view) {
        if (view == null) {
            Log.e(TAG, "setBlurIfSupported: view is null,widget is not support blur!");
            return false;
        }
        // Only a MIUIWidgetBasicInfo tag can enable blur; any other tag, or no tag, returns false.
        Object tag = view.getTag();
        if (tag instanceof MIUIWidgetBasicInfo) {
            return ((MIUIWidgetBasicInfo) tag).supportBackgroundBlur;
        }
        return false;
    }

}
