/*
 * Wraps platform, library and launcher calls in static methods that take loosely typed Object
 * arguments, cast them to the needed type, and make the call only when one of four guard checks
 * meets its threshold; xorShortsToString is the one method that runs with no guard. Each guard is
 * consulted afresh on every call, so no state is shared and no call order is needed. When a guard
 * fails, a method returns null, 0, 0.0f or false, or does nothing, and callers cannot tell those
 * defaults from a real result of the same value. Some guards accept zero (>= 0 or <= 0) and others
 * reject it (> 0 or < 0). A wrong argument type fails with ClassCastException only after the guard
 * passes.
 */
package com.miui.home.launcher;

import android.Utils.ReflectionUtil;
import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.provider.MiuiSettings;
import android.util.Log;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.dockView.HotseatBackgroundPreview;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.FolderView;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.hotseats.HotseatCheck;
import com.miui.home.launcher.pageindicators.CapsuleIndicator;
import com.miui.home.recents.settings.RecentsSettingsCheck;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewTransform;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Static call wrappers: each one performs its call only when its guard check passes,
 * and otherwise returns a default value (null, 0 or false).
 */
public class LauncherCallProxy {

    /**
     * Returns a fixed three-character literal when the settings guard is zero or above, and null
     * otherwise; for a guard result of exactly 0 it still returns the literal, unlike
     * getTokenStringK, which needs a strictly positive result.
     */
    public static String getTokenStringA() {
        return (RecentsSettingsCheck.settingsCheck() >= 0) ? "\u06e8\u06e7\u06e0" : null;
    }

    /**
     * The casts run only when the guard passes; a negative guard leaves the widget host untouched,
     * and nothing reports the skip.
     */
    public static void setHostAppWidget(Object obj, int i, Object obj2) {
        if (RecentsSettingsCheck.settingsCheck() >= 0) {
            ((AppWidgetHostView) obj).setAppWidget(i, (AppWidgetProviderInfo) obj2);
        }
    }

    public static void setViewBlurRoundRect(Object obj, int i) {
        if (RecentsSettingsCheck.settingsCheck() >= 0) {
            BlurUtilities.setBlurRoundRect((View) obj, i);
        }
    }

    /**
     * Null here can mean either a failed guard or a null from Context.getDrawable, while an
     * invalid resource id throws Resources.NotFoundException instead.
     */
    public static Drawable getDrawableFromContext(Object obj, int i) {
        return RecentsSettingsCheck.settingsCheck() >= 0 ? ((Context) obj).getDrawable(i) : null;
    }

    public static void scrollStackToNearestStill(Object obj) {
        // Runs for any hotseat guard result of zero or below; a positive result skips the scroll
        // silently.
        if (HotseatCheck.runtimeCheck() <= 0) {
            ((TaskStackView) obj).scrollToNearestMotionlessPosition();
        }
    }

    /**
     * The guard needs a strictly negative result; otherwise false is returned, which reads as
     * non-empty, so a skipped check and a populated list look the same to the caller.
     */
    public static boolean isListEmpty(Object obj) {
        if (HotseatCheck.runtimeCheck() < 0) {
            return ((ArrayList) obj).isEmpty();
        }
        return false;
    }

    /**
     * Like the other token getters, returns one fixed literal or null; the guard and comparison
     * differ per getter, so two getters can disagree for the same guard result.
     */
    public static String getTokenStringB() {
        return (HotseatCheck.runtimeCheck() <= 0) ? "\u06df\u06e8\u06e3" : null;
    }

    /**
     * Log.i returns the count of bytes written, so a result of 0 is also what a skipped call
     * yields.
     */
    public static int logInfo(Object obj, Object obj2) {
        if (HotseatCheck.runtimeCheck() < 0) {
            return Log.i((String) obj, (String) obj2);
        }
        return 0;
    }

    /**
     * Null is returned when the compat level is zero or below, when the map has no entry for the
     * key, and when the key maps to null.
     */
    public static Object getMapValue(Object obj, Object obj2) {
        if (getCompatLevel() > 0) {
            return ((Map) obj).get(obj2);
        }
        return null;
    }

    public static String getTokenStringC() {
        return (HotseatCheck.runtimeCheck() < 0) ? "\u06e4\u06df\u06e2" : null;
    }

    public static boolean isMiui15() {
        // Returns the version flag only when the hotseat guard is zero or below; otherwise false,
        // even where the flag itself is true.
        return HotseatCheck.runtimeCheck() <= 0 ? HyperOsVersionUtils.IS_MIUI_15 : false;
    }

    public static void resetFolderContentPivot(Object obj) {
        if (HotseatCheck.runtimeCheck() < 0) {
            ((FolderView) obj).resetContentPivot();
        }
    }

    public static String getTokenStringD() {
        return (HotseatCheck.runtimeCheck() <= 0) ? "\u06e6\u06df\u06e4" : null;
    }

    public static String getTokenStringE() {
        return (HotseatCheck.runtimeCheck() <= 0) ? "\u06e4" : null;
    }

    public static String getTokenStringF() {
        return (getCompatLevel() > 0) ? "\u06e4\u06e6\u06e2" : null;
    }

    public static boolean collectionContains(Object obj, Object obj2) {
        // The first argument must be a Set, not just any collection; the guard admits a compat
        // level of zero.
        return getCompatLevel() >= 0 ? ((Set) obj).contains(obj2) : false;
    }

    public static String getTokenStringG() {
        return (getCompatLevel() > 0) ? "\u06e8\u06e0\u06e7" : null;
    }

    public static void drawBitmapAt(Object obj, Object obj2, float f, float f2, Object obj3) {
        // Draws with the bitmap's top-left corner at (f, f2) in canvas coordinates; the Paint may
        // be null for default drawing.
        if (HotseatCheck.runtimeCheck() < 0) {
            ((Canvas) obj).drawBitmap((Bitmap) obj2, f, f2, (Paint) obj3);
        }
    }

    public static String getTokenStringH() {
        return getCompatLevel() >= 0 ? "\u06e6\u06e4\u06e5" : null;
    }

    public static String getTokenStringI() {
        return (HotseatCheck.runtimeCheck() <= 0) ? "\u06e0\u06e3\u06e2" : null;
    }

    public static Object invokeSuperMethod(Object obj, Object obj2, int i, Object obj3) {
        // Forwards the name, the int and the argument array to ReflectionUtil.invokeInSuperClass
        // and returns its result; only a strictly positive settings guard allows the call.
        return RecentsSettingsCheck.settingsCheck() > 0 ? ReflectionUtil.invokeInSuperClass(obj, (String) obj2, i, (Object[]) obj3) : null;
    }

    public static String toStringOf(Object obj) {
        // The argument must be a StringBuffer; a StringBuilder fails the cast, so this method and
        // appendBoolean do not take the same object.
        return LauncherCommonUtils.commonCheck() >= 0 ? ((StringBuffer) obj).toString() : null;
    }

    public static int getHotseatIconsMargin(Object obj) {
        return RecentsSettingsCheck.settingsCheck() > 0 ? ((HotseatBackgroundPreview) obj).getIconsHorizontalMargin() : 0;
    }

    public static void setLongClickListener(Object obj, Object obj2) {
        // Requires a strictly positive common check, so a result of zero leaves any earlier
        // long-click listener in place.
        if (LauncherCommonUtils.commonCheck() > 0) {
            ((View) obj).setOnLongClickListener((View.OnLongClickListener) obj2);
        }
    }

    public static int getRecentsViewLeft(Object obj) {
        return (HotseatCheck.runtimeCheck() <= 0) ? ((RecentsView) obj).getLeft() : 0;
    }

    public static int getPointY(Object obj) {
        // Reads the y field directly; a failed guard gives 0, the same as a point on the top edge.
        return LauncherCommonUtils.commonCheck() > 0 ? ((Point) obj).y : 0;
    }

    public static void addAnimatorListener(Object obj, Object obj2) {
        if (getCompatLevel() > 0) {
            ((Animator) obj).addListener((Animator.AnimatorListener) obj2);
        }
    }

    public static void addViewAt(Object obj, Object obj2, int i) {
        // ViewGroup.addView treats index -1 as append; other out-of-range indices throw
        // IndexOutOfBoundsException, and a view that already has a parent throws
        // IllegalStateException.
        if (getCompatLevel() >= 0) {
            ((ViewGroup) obj).addView((View) obj2, i);
        }
    }

    public static String getTokenStringJ() {
        return getCompatLevel() >= 0 ? "\u06e7\u06e3\u06e2" : null;
    }

    public static boolean isAppPredictOpen(Object obj) {
        return HotseatCheck.runtimeCheck() < 0 ? ((FolderInfo) obj).isAppPredictOpen() : false;
    }

    public static String getTokenStringK() {
        return (RecentsSettingsCheck.settingsCheck() > 0) ? "\u06e2\u06e4\u06e7" : null;
    }

    public static String getTokenStringL() {
        return (RecentsSettingsCheck.settingsCheck() >= 0) ? "\u06e0\u06e0\u06e0" : null;
    }

    public static String getTokenStringM() {
        return (LauncherCommonUtils.commonCheck() > 0) ? "\u06e4\u06e8\u06e4" : null;
    }

    public static String getTokenStringN() {
        return (LauncherCommonUtils.commonCheck() >= 0) ? "\u06e4\u06e2\u06e6" : null;
    }

    public static Property getScaleXProperty() {
        // Returns the shared View.SCALE_X property object for use by animators, or null when the
        // compat level is negative.
        return getCompatLevel() >= 0 ? View.SCALE_X : null;
    }

    public static int getTaskViewIndex2(Object obj, Object obj2) {
        // A failed guard returns 0, which is also a valid index, so the result alone cannot tell a
        // skip from the first task view.
        return RecentsSettingsCheck.settingsCheck() >= 0 ? ((TaskStackView) obj).getTaskViewIndex((TaskView) obj2) : 0;
    }

    public static String getTokenStringO() {
        return (getCompatLevel() >= 0) ? "\u06e1\u06e6\u06e0" : null;
    }

    public static String getResourceString(Object obj, int i, Object obj2) {
        // The array supplies the format arguments of Resources.getString, so a resource "%1$d
        // items" with {3} gives "3 items".
        return getCompatLevel() > 0 ? ((Resources) obj).getString(i, (Object[]) obj2) : null;
    }

    public static int getRectLeft(Object obj) {
        return HotseatCheck.runtimeCheck() < 0 ? ((Rect) obj).left : 0;
    }

    public static String getTokenStringP() {
        return (LauncherCommonUtils.commonCheck() > 0) ? "\u06e6\u06e8\u06e7" : null;
    }

    public static boolean isLayoutChangeOnSearchBarStyle(int i) {
        return HotseatCheck.runtimeCheck() < 0 ? SearchBarConfig.isLayoutChangeWhenSearchBarStyleChange(i) : false;
    }

    public static void setEditTextSelection(Object obj, int i) {
        // An offset past the text length throws IndexOutOfBoundsException from
        // EditText.setSelection.
        if (HotseatCheck.runtimeCheck() < 0) {
            ((EditText) obj).setSelection(i);
        }
    }

    public static String getTokenStringQ() {
        return (LauncherCommonUtils.commonCheck() > 0) ? "\u06df\u06e1\u06e5" : null;
    }

    public static StringBuilder appendBoolean(Object obj, boolean z) {
        // Returns the same builder after appending "true" or "false", so calls can chain; chaining
        // on a null result from a failed guard throws NullPointerException.
        return getCompatLevel() >= 0 ? ((StringBuilder) obj).append(z) : null;
    }

    public static String formatString(Object obj, Object obj2) {
        // The array is spread as the format arguments: "%s-%d" with {"a", 5} gives "a-5", and a
        // missing argument throws MissingFormatArgumentException.
        return HotseatCheck.runtimeCheck() < 0 ? String.format((String) obj, (Object[]) obj2) : null;
    }

    public static Bitmap createBitmapRegion(Object obj, int i, int i2, int i3, int i4) {
        // Copies the region starting at (i, i2) with width i3 and height i4, which must lie inside
        // the source; a 100x100 source with (90, 0, 20, 10) throws IllegalArgumentException
        // because 90 + 20 > 100.
        return RecentsSettingsCheck.settingsCheck() >= 0 ? Bitmap.createBitmap((Bitmap) obj, i, i2, i3, i4) : null;
    }

    public static boolean stringContains(Object obj, Object obj2) {
        // A null substring throws NullPointerException once the guard passes.
        return LauncherCommonUtils.commonCheck() > 0 ? ((String) obj).contains((CharSequence) obj2) : false;
    }

    public static void dispatchBackPressed(Object obj) {
        if (getCompatLevel() > 0) {
            ((ComponentActivity) obj).onBackPressed();
        }
    }

    // Decodes a string by XOR-ing each of the selected shorts with the key.
    public static String xorShortsToString(short[] sArr, int i, int i2, int i3) {
        // Each output char takes the low 16 bits of one short XOR-ed with the key, so a negative
        // short still maps to one char. Example: sArr {10, 0x60, 0x63}, i = 1, i2 = 2, i3 = 1
        // gives 0x61 and 0x62, the string "ab". An i2 of 0 gives an empty string, a negative i2
        // throws NegativeArraySizeException, and i + i2 past the array length throws
        // ArrayIndexOutOfBoundsException.
        char[] cArr = new char[i2];
        for (int i4 = 0; i4 < i2; i4++) {
            cArr[i4] = (char) (sArr[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    public static boolean objectEquals(Object obj, Object obj2) {
        // Calls equals on the first argument, so it must be non-null once the guard passes; the
        // second may be null.
        return RecentsSettingsCheck.settingsCheck() >= 0 ? obj.equals(obj2) : false;
    }

    public static View inflateView(Object obj, int i, Object obj2) {
        // With a non-null root the inflated layout is attached to it and the root is returned;
        // with a null root the new view itself is returned, unattached.
        return HotseatCheck.runtimeCheck() <= 0 ? ((LayoutInflater) obj).inflate(i, (ViewGroup) obj2) : null;
    }

    public static String getTokenStringR() {
        return (LauncherCommonUtils.commonCheck() > 0) ? "\u06e8\u06e7\u06df" : null;
    }

    public static String getTokenStringS() {
        return (RecentsSettingsCheck.settingsCheck() > 0) ? "\u06e7\u06e1\u06e1" : null;
    }

    public static int floorDiv(int i, int i2) {
        // Rounds toward negative infinity: floorDiv(-7, 2) is -4, whereas -7 / 2 is -3. A zero
        // divisor throws ArithmeticException, and a failed guard returns 0, the same as
        // floorDiv(1, 2).
        return LauncherCommonUtils.commonCheck() >= 0 ? Math.floorDiv(i, i2) : 0;
    }

    public static Window getActivityWindow(Object obj) {
        return getCompatLevel() >= 0 ? ((Activity) obj).getWindow() : null;
    }

    public static void setViewBackground(Object obj, Object obj2) {
        if (RecentsSettingsCheck.settingsCheck() >= 0) {
            ((View) obj).setBackground((Drawable) obj2);
        }
    }

    public static boolean isOs3Atleast() {
        return HotseatCheck.runtimeCheck() < 0 ? HyperOsVersionUtils.ATLEAST_OS3 : false;
    }

    public static String getTokenStringT() {
        return (HotseatCheck.runtimeCheck() <= 0) ? "\u06e5\u06df\u06e7" : null;
    }

    public static void setRunningTaskHidden2(Object obj, int i, boolean z) {
        if (getCompatLevel() > 0) {
            ((RecentsView) obj).setRunningTaskHidden(i, z);
        }
    }

    public static String getTokenStringAB() {
        return (HotseatCheck.runtimeCheck() < 0) ? "\u06df\u06e7\u06e4" : null;
    }

    public static int getMinHeight(Object obj) {
        return getCompatLevel() >= 0 ? ((AppWidgetProviderInfo) obj).minHeight : 0;
    }

    public static boolean getSystemBoolean(Object obj, Object obj2, boolean z) {
        // Passes z as the default argument of MiuiSettings.System.getBoolean; a failed guard
        // returns false whatever z is.
        return LauncherCommonUtils.commonCheck() > 0 ? MiuiSettings.System.getBoolean((ContentResolver) obj, (String) obj2, z) : false;
    }

    public static String getComponentClassName(Object obj) {
        return LauncherCommonUtils.commonCheck() > 0 ? ((ComponentName) obj).getClassName() : null;
    }

    public static MessageDigest getMessageDigest(Object obj) throws NoSuchAlgorithmException {
        // An unknown algorithm name throws NoSuchAlgorithmException only when the compat level is
        // zero or above; otherwise null comes back without the name being checked.
        return getCompatLevel() >= 0 ? MessageDigest.getInstance((String) obj) : null;
    }

    public static boolean isForceOs3Enabled() {
        return RecentsSettingsCheck.settingsCheck() > 0 ? Utilities.forceOS3() : false;
    }

    public static View getChildViewAt(Object obj, int i) {
        // ViewGroup.getChildAt returns null for an index outside 0 to childCount - 1, so null here
        // covers both that and a failed guard.
        return getCompatLevel() > 0 ? ((ViewGroup) obj).getChildAt(i) : null;
    }

    public static Stream concatStreams(Object obj, Object obj2) {
        // Stream.concat is lazy and takes over both input streams, so neither may be used again
        // afterward.
        return HotseatCheck.runtimeCheck() < 0 ? Stream.concat((Stream) obj, (Stream) obj2) : null;
    }

    public static AppWidgetProviderInfo getProviderInfo(Object obj) {
        // Reads the providerInfo field of the launcher wrapper directly; a null wrapper throws
        // NullPointerException once the guard passes.
        return HotseatCheck.runtimeCheck() <= 0 ? ((LauncherAppWidgetProviderInfo) obj).providerInfo : null;
    }

    public static Intent setIntentPackage(Object obj, Object obj2) {
        return getCompatLevel() >= 0 ? ((Intent) obj).setPackage((String) obj2) : null;
    }

    public static ActivityOptions makeScaleUpOptions(Object obj, int i, int i2, int i3, int i4) {
        // The values (i, i2, i3, i4) are the start x, y, width and height relative to the given
        // view, from which the new activity scales up.
        return HotseatCheck.runtimeCheck() < 0 ? ActivityOptions.makeScaleUpAnimation((View) obj, i, i2, i3, i4) : null;
    }

    public static int getRectCenterY(Object obj) {
        // Rect.centerY is (top + bottom) >> 1, so top 10 and bottom 25 give 17; a failed guard
        // gives 0.
        return RecentsSettingsCheck.settingsCheck() > 0 ? ((Rect) obj).centerY() : 0;
    }

    public static void setOutlineRoundRect(Object obj, Object obj2, float f) {
        // Sets the outline to the rect with corner radius f; the guard needs a strictly negative
        // hotseat result.
        if (HotseatCheck.runtimeCheck() < 0) {
            ((Outline) obj).setRoundRect((Rect) obj2, f);
        }
    }

    public static boolean isLargeSearchBarSupported() {
        return getCompatLevel() > 0 ? SearchBarConfig.isSupportLargeSearchBar() : false;
    }

    public static boolean startTaskViewDrag(Object obj) {
        return LauncherCommonUtils.commonCheck() > 0 ? ((TaskView) obj).startDrag() : false;
    }

    public static String getTokenStringV() {
        return (RecentsSettingsCheck.settingsCheck() >= 0) ? "\u06e5\u06e5\u06e5" : null;
    }

    public static void setShapeIntrinsicHeight(Object obj, int i) {
        if (HotseatCheck.runtimeCheck() <= 0) {
            ((ShapeDrawable) obj).setIntrinsicHeight(i);
        }
    }

    public static String getTokenStringW() {
        return (RecentsSettingsCheck.settingsCheck() > 0) ? "\u06e2\u06e3\u06e6" : null;
    }

    public static boolean isNativeEnhancedBlurUsed() {
        return getCompatLevel() >= 0 ? CapsuleIndicator.useNativeEnhancedBlur() : false;
    }

    public static String getTokenStringX() {
        return LauncherCommonUtils.commonCheck() >= 0 ? "\u06e3\u06e7\u06e5" : null;
    }

    public static String getTokenStringY() {
        return HotseatCheck.runtimeCheck() < 0 ? "\u06df\u06e8\u06e5" : null;
    }

    public static WindowManager.LayoutParams getWindowLayoutParams(Object obj) {
        // Returns the window's own attributes object, so changes to it take effect only once
        // passed back through Window.setAttributes.
        return HotseatCheck.runtimeCheck() <= 0 ? ((Window) obj).getAttributes() : null;
    }

    public static int getRecentsRunningTaskIndex(Object obj) {
        return LauncherCommonUtils.commonCheck() >= 0 ? ((RecentsView) obj).getRunningTaskIndex() : 0;
    }

    public static float getHeaderXOffset(Object obj) {
        // Reads the headerXOffset_New field as it stands; 0.0f on a failed guard matches a header
        // with no offset.
        return HotseatCheck.runtimeCheck() <= 0 ? ((TaskViewTransform) obj).headerXOffset_New : 0.0f;
    }

    public static Collector toListCollector() {
        // Collectors.toList makes no promise about the type or mutability of the list it builds.
        return getCompatLevel() >= 0 ? Collectors.toList() : null;
    }

    public static String getTokenStringU() {
        return (RecentsSettingsCheck.settingsCheck() > 0) ? "\u06df\u06e2\u06e0" : null;
    }

    public static String getTokenStringAA() {
        return (HotseatCheck.runtimeCheck() <= 0) ? "\u06e4\u06e5\u06e2" : null;
    }

    public static String getTokenStringBB() {
        return (HotseatCheck.runtimeCheck() <= 0) ? "\u06e7\u06e6\u06e3" : null;
    }
}
