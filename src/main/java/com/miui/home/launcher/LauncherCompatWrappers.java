/*
 * Static pass-through helpers that each call one gate method:
 * LauncherCommonUtils.getCommonLevel(), RecentsSettingsGate.getSettingsLevel(),
 * HotseatsGate.getActivityCategory() or getCompatLevel(). Only when that comparison passes do they
 * cast their Object arguments to a concrete type and make a single platform or launcher call. When
 * it fails, the value-returning methods give back null, 0, 0.0F or false and the void ones do
 * nothing, so a caller cannot tell a failed gate from a real result equal to that default. The
 * class has no fields and every call invokes its gate method again, so the helpers need no call
 * order. Because arguments are typed Object, a wrong type surfaces as a ClassCastException only
 * when the gate passes.
 */
package com.miui.home.launcher;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.UserHandle;
import android.renderscript.RenderScript;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityRecord;
import android.widget.ImageView;
import android.widget.TextView;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.folder.FolderIcon1x2_3NormalBackgroundDrawable;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.FolderView;
import com.miui.home.launcher.allapps.BaseAllAppsContainerView;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.hotseats.HotseatsGate;
import com.miui.home.launcher.pageindicators.CapsuleIndicator;
import com.miui.home.launcher.widget.WidgetsVerticalAdapter$$ExternalSyntheticLambda0;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.settings.RecentsSettingsGate;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewTransform;
import com.solrovex.center.AlphaBlendMaskView;
import com.solrovex.center.SeekBar_New;
import com.solrovex.center.SmaliDedicatedSettingManager3;
import com.solrovex.center.TaskStackViewsAlgorithmFreeForm;
import java.io.File;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import miui.os.Build;

// Static wrappers: each casts its arguments and runs the call only when a gate value passes,
// otherwise it returns a default value.
public class LauncherCompatWrappers {

    /**
     * The comparison operators differ between helpers. With a common level of exactly 0 this
     * returns null, while getMarkerE6E7E8 (>= 0) still returns its string, so keep each operator
     * as it is when editing.
     */
    public static String getMarkerE5E4E3() {
        return LauncherCommonUtils.getCommonLevel() > 0 ? "\u06e5\u06e4\u06e3" : null;
    }

    public static String getMarkerE8E4E8() {
        return LauncherCommonUtils.getCommonLevel() > 0 ? "\u06e8\u06e4\u06e8" : null;
    }

    /**
     * The cast to Cursor happens only after the gate passes; the cursor must already be positioned
     * on a row for getString to read the column.
     */
    public static String getCursorString(Object cursor, int columnIndex) {
        return LauncherCommonUtils.getCommonLevel() > 0 ? ((Cursor) cursor).getString(columnIndex) : null;
    }

    /**
     * A category of 0 passes this <= 0 check but fails the < 0 check used by getMarkerDFE2E6 and
     * optionalOf.
     */
    public static String getMarkerE5E8E0() {
        return HotseatsGate.getActivityCategory() <= 0 ? "\u06e5\u06e8\u06e0" : null;
    }

    /**
     * Returns a plain method-name string, not a handle to a method; a compat level of 0 still
     * yields it.
     */
    public static String getTransitionHelperMethodName() {
        return getCompatLevel() >= 0 ? "registerMiuiAppTransitionAnimationHelper" : null;
    }

    /**
     * When the category is 0 or positive this returns null rather than Optional.empty(), so
     * callers must null-check the Optional itself. With a passing gate, a null value gives
     * Optional.empty().
     */
    public static Optional optionalOf(Object value) {
        return HotseatsGate.getActivityCategory() < 0 ? Optional.ofNullable(value) : null;
    }

    public static String getMarkerDFE6E3() {
        return LauncherCommonUtils.getCommonLevel() > 0 ? "\u06df\u06e6\u06e3" : null;
    }

    public static String getMarkerE6E7E8() {
        return LauncherCommonUtils.getCommonLevel() >= 0 ? "\u06e6\u06e7\u06e8" : null;
    }

    public static PackageInfo getPackageInfoGated(Object packageManager, Object packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // NameNotFoundException can only arise when the settings level is positive; at 0 or below
        // no lookup runs and null comes back.
        return RecentsSettingsGate.getSettingsLevel() > 0
                ? ((PackageManager) packageManager).getPackageInfo((String) packageName, flags) : null;
    }

    /**
     * A failed gate returns 0, which cannot be told apart from a view whose bottom edge really is
     * at 0.
     */
    public static int getViewBottom(Object view) {
        return RecentsSettingsGate.getSettingsLevel() >= 0 ? ((View) view).getBottom() : 0;
    }

    public static int getViewLayoutDirection(Object view) {
        return RecentsSettingsGate.getSettingsLevel() >= 0 ? ((View) view).getLayoutDirection() : 0;
    }

    public static String getMarkerE8E4E7() {
        return getCompatLevel() >= 0 ? "\u06e8\u06e4\u06e7" : null;
    }

    /**
     * Reads the viewOutlineAlpha field directly from the transform instead of calling a getter.
     */
    public static float getTransformOutlineAlpha(Object taskViewTransform) {
        return getCompatLevel() >= 0 ? ((TaskViewTransform) taskViewTransform).viewOutlineAlpha : 0.0F;
    }

    public static Matrix getViewMatrix(Object view) {
        return getCompatLevel() >= 0 ? ((View) view).getMatrix() : null;
    }

    public static String getMarkerDFE2E6() {
        return HotseatsGate.getActivityCategory() < 0 ? "\u06df\u06e2\u06e6" : null;
    }

    public static String getMarkerE3E2E7() {
        return getCompatLevel() > 0 ? "\u06e3\u06e2\u06e7" : null;
    }

    /**
     * Takes no arguments; when the common level is negative the voice assist simply does not open,
     * and the caller is not told.
     */
    public static void openVoiceAssistIfEnabled() {
        if (LauncherCommonUtils.getCommonLevel() >= 0) {
            CapsuleIndicator.openVoiceAssist();
        }
    }

    /**
     * Both flags are forwarded unchanged to TaskView.launchTask, and nothing is launched when the
     * settings level is negative.
     */
    public static void launchTaskGated(Object taskView, boolean fromRecents, boolean isCancellable) {
        if (RecentsSettingsGate.getSettingsLevel() >= 0) {
            ((TaskView) taskView).launchTask(fromRecents, isCancellable);
        }
    }

    public static String getMarkerE6() {
        return RecentsSettingsGate.getSettingsLevel() >= 0 ? "\u06e6" : null;
    }

    public static String getVioletLabel() {
        return getCompatLevel() > 0 ? "violet" : null;
    }

    public static void setDrawableShape(Object gradientDrawable, int shape) {
        if (LauncherCommonUtils.getCommonLevel() >= 0) {
            ((GradientDrawable) gradientDrawable).setShape(shape);
        }
    }

    public static String getMarkerE1E2E6() {
        return HotseatsGate.getActivityCategory() <= 0 ? "\u06e1\u06e2\u06e6" : null;
    }

    public static void hideAllAppsSearchContainer(Object allAppsContainerView) {
        if (RecentsSettingsGate.getSettingsLevel() >= 0) {
            ((BaseAllAppsContainerView) allAppsContainerView).hideSearchContainer();
        }
    }

    public static String getMarkerE4E5E5() {
        return HotseatsGate.getActivityCategory() <= 0 ? "\u06e4\u06e5\u06e5" : null;
    }

    /**
     * With a category of 0 or below, minValue(3, 7) gives 3 and minValue(-5, 2) gives -5. With a
     * category of 1 both give 0, so the result is not a minimum of the inputs then.
     */
    public static int minValue(int a, int b) {
        return HotseatsGate.getActivityCategory() <= 0 ? Math.min(a, b) : 0;
    }

    public static void updateFolderClingPadding(Object folderView) {
        if (getCompatLevel() > 0) {
            ((FolderView) folderView).updateFolderClingPaddingTop();
        }
    }

    public static String getMarkerE0E1E7() {
        return HotseatsGate.getActivityCategory() < 0 ? "\u06e0\u06e1\u06e7" : null;
    }

    public static String getMarkerE2E0() {
        return HotseatsGate.getActivityCategory() <= 0 ? "\u06e2\u06e0" : null;
    }

    /**
     * Uses > 0, so at a settings level of 0 the stroke width stays unchanged, even though
     * setImageColorFilter (>= 0) runs at that level.
     */
    public static void setPaintStrokeWidth(Object paint, float strokeWidth) {
        if (RecentsSettingsGate.getSettingsLevel() > 0) {
            ((Paint) paint).setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Returns 0L on a failed gate, so elapsed times computed from it would be measured from zero.
     */
    public static long getUptimeMillisGated() {
        return LauncherCommonUtils.getCommonLevel() >= 0 ? SystemClock.uptimeMillis() : 0L;
    }

    /**
     * Bitmap.createBitmap checks the region against the source. For a source 100 pixels wide, x =
     * 10 with width = 100 reaches 110 and throws IllegalArgumentException, but only when the
     * settings level is positive.
     */
    public static Bitmap createBitmapFromSource(Object sourceBitmap, int x, int y, int width, int height, Object matrix, boolean filter) {
        return RecentsSettingsGate.getSettingsLevel() > 0
                ? Bitmap.createBitmap((Bitmap) sourceBitmap, x, y, width, height, (Matrix) matrix, filter) : null;
    }

    /**
     * Map.put returns the previous value. Here null may mean no previous mapping, a previous null
     * value, or a skipped put at a negative settings level.
     */
    public static Object mapPutGated(Object map, Object key, Object value) {
        return RecentsSettingsGate.getSettingsLevel() >= 0 ? ((Map) map).put(key, value) : null;
    }

    public static String getMarkerE4E6E4() {
        return LauncherCommonUtils.getCommonLevel() > 0 ? "\u06e4\u06e6\u06e4" : null;
    }

    /**
     * Delegates to Utilities with the view cast from Object; the bundle comes back null when the
     * compat level is negative.
     */
    public static Bundle getSearchLaunchOptions(Object view) {
        return getCompatLevel() >= 0 ? Utilities.getGlobalSearchActivityLaunchOptionsAsBundle((View) view) : null;
    }

    public static String getMarkerE4E7E2() {
        return getCompatLevel() >= 0 ? "\u06e4\u06e7\u06e2" : null;
    }

    public static void setImageColorFilter(Object imageView, int colorFilter) {
        if (RecentsSettingsGate.getSettingsLevel() >= 0) {
            ((ImageView) imageView).setColorFilter(colorFilter);
        }
    }

    public static String getMarkerE8E1() {
        return HotseatsGate.getActivityCategory() < 0 ? "\u06e8\u06e1" : null;
    }

    /**
     * Returns the user handle of the running process, or null when the compat level is negative.
     */
    public static UserHandle getMyUserHandle() {
        return getCompatLevel() >= 0 ? android.os.Process.myUserHandle() : null;
    }

    public static void setImageScaleType(Object imageView, Object scaleType) {
        if (HotseatsGate.getActivityCategory() < 0) {
            ((ImageView) imageView).setScaleType((ImageView.ScaleType) scaleType);
        }
    }

    /**
     * The argument must be a WeakHashMap specifically, not just any Map. A null result also arises
     * when the key was absent or the category is positive.
     */
    public static Object removeWeakMapEntry(Object weakHashMap, Object key) {
        return HotseatsGate.getActivityCategory() <= 0 ? ((WeakHashMap) weakHashMap).remove(key) : null;
    }

    /**
     * Passes the index straight through to the Lite conversion and returns its string unchanged.
     */
    public static String convertSplineDataToString(int splineIndex) {
        return LauncherCommonUtils.getCommonLevel() >= 0
                ? SmaliDedicatedSettingManager3.convertSplineDataToString_Lite(splineIndex) : null;
    }

    /**
     * Reads the opened field. At a settings level of 0 or below this reports false whatever the
     * folder's real state.
     */
    public static boolean isFolderOpened(Object folderInfo) {
        return RecentsSettingsGate.getSettingsLevel() > 0 ? ((FolderInfo) folderInfo).opened : false;
    }

    public static String getMarkerE5E6() {
        return HotseatsGate.getActivityCategory() < 0 ? "\u06e5\u06e6" : null;
    }

    public static String getMarkerE6E6E6() {
        return getCompatLevel() >= 0 ? "\u06e6\u06e6\u06e6" : null;
    }

    public static String getMarkerE1E1E0() {
        return HotseatsGate.getActivityCategory() <= 0 ? "\u06e1\u06e1\u06e0" : null;
    }

    /**
     * Reads the static IS_INTERNATIONAL_BUILD flag. A negative common level reports false even on
     * an international build.
     */
    public static boolean isInternationalBuild() {
        return LauncherCommonUtils.getCommonLevel() >= 0 ? Build.IS_INTERNATIONAL_BUILD : false;
    }

    public static String getMarkerE8E4() {
        return LauncherCommonUtils.getCommonLevel() >= 0 ? "\u06e8\u06e4" : null;
    }

    public static String getMarkerE6E7E5() {
        return LauncherCommonUtils.getCommonLevel() > 0 ? "\u06e6\u06e7\u06e5" : null;
    }

    public static String getMarkerE8E5E2() {
        return LauncherCommonUtils.getCommonLevel() > 0 ? "\u06e8\u06e5\u06e2" : null;
    }

    public static Rect getFolderBackgroundBounds(Object backgroundDrawable) {
        return HotseatsGate.getActivityCategory() <= 0
                ? ((FolderIcon1x2_3NormalBackgroundDrawable) backgroundDrawable).getBounds() : null;
    }

    /**
     * Uses > 0, so at a compat level of 0 the visibility is left unchanged.
     */
    public static void setTextVisibility(Object textView, int visibility) {
        if (getCompatLevel() > 0) {
            ((TextView) textView).setVisibility(visibility);
        }
    }

    public static String getMarkerE2E2E0() {
        return getCompatLevel() >= 0 ? "\u06e2\u06e2\u06e0" : null;
    }

    /**
     * Returns the measured height of the SeekBar_New view, or 0 on a failed gate.
     */
    public static int getSeekBarHeight(Object seekBar) {
        return getCompatLevel() >= 0 ? ((SeekBar_New) seekBar).getHeight() : 0;
    }

    /**
     * Offsets the rect in place. Rect(0, 0, 10, 10) offset by (5, -2) becomes (5, -2, 15, 8);
     * nothing moves at a settings level of 0 or below.
     */
    public static void offsetRect(Object rect, int dx, int dy) {
        if (RecentsSettingsGate.getSettingsLevel() > 0) {
            ((Rect) rect).offset(dx, dy);
        }
    }

    public static String getMarkerE1E3E2() {
        return RecentsSettingsGate.getSettingsLevel() >= 0 ? "\u06e1\u06e3\u06e2" : null;
    }

    public static String getMarkerE5E7E3() {
        return getCompatLevel() > 0 ? "\u06e5\u06e7\u06e3" : null;
    }

    public static void refreshSearchBarLayout(Object searchBarLayout) {
        if (RecentsSettingsGate.getSettingsLevel() > 0) {
            ((SearchBarDesktopLayout) searchBarLayout).refreshExtraLayoutStyle();
        }
    }

    /**
     * Uses > 0, so at a common level of 0 the paint keeps its previous color.
     */
    public static void setPaintColor(Object paint, int color) {
        if (LauncherCommonUtils.getCommonLevel() > 0) {
            ((Paint) paint).setColor(color);
        }
    }

    /**
     * The failed-gate result 0 is also a legal hash value, so it does not show that the gate
     * failed.
     */
    public static int getStringHash(Object str) {
        return getCompatLevel() >= 0 ? ((String) str).hashCode() : 0;
    }

    public static float getRectFTop(Object rectF) {
        return LauncherCommonUtils.getCommonLevel() >= 0 ? ((RectF) rectF).top : 0.0F;
    }

    /**
     * Fetches the ViewConfiguration for the given context only when the category is negative;
     * otherwise returns null.
     */
    public static ViewConfiguration getViewConfiguration(Object context) {
        return HotseatsGate.getActivityCategory() < 0 ? ViewConfiguration.get((Context) context) : null;
    }

    public static void drawDrawable(Object drawable, Object canvas) {
        if (getCompatLevel() > 0) {
            ((Drawable) drawable).draw((Canvas) canvas);
        }
    }

    /**
     * Returns the STROKE enum constant itself; a negative settings level gives null, which would
     * not be a usable style.
     */
    public static Paint.Style getStrokeStyle() {
        return RecentsSettingsGate.getSettingsLevel() >= 0 ? Paint.Style.STROKE : null;
    }

    public static void resetPath(Object path) {
        if (LauncherCommonUtils.getCommonLevel() >= 0) {
            ((Path) path).reset();
        }
    }

    public static void setAccessibilityScrollY(Object record, int scrollY) {
        if (RecentsSettingsGate.getSettingsLevel() > 0) {
            ((AccessibilityRecord) record).setScrollY(scrollY);
        }
    }

    /**
     * Forwards the boolean argument to FolderInfo.isAppPredictOpen and returns its answer; false
     * on a failed gate.
     */
    public static boolean isAppPredictOpen2(Object folderInfo, boolean value) {
        return getCompatLevel() >= 0 ? ((FolderInfo) folderInfo).isAppPredictOpen(value) : false;
    }

    public static String getMarkerE7E8E2() {
        return RecentsSettingsGate.getSettingsLevel() >= 0 ? "\u06e7\u06e8\u06e2" : null;
    }

    /**
     * Fixed log text that is returned only when the settings level is positive.
     */
    public static String getAnimationLogMessage() {
        return RecentsSettingsGate.getSettingsLevel() > 0
                ? "showUserPresentAnimation: return, because value is NaN" : null;
    }

    public static String getMarkerE0E8E4() {
        return RecentsSettingsGate.getSettingsLevel() >= 0 ? "\u06e0\u06e8\u06e4" : null;
    }

    /**
     * Reads a static field of TaskStackViewsAlgorithmFreeForm; 0 on a failed gate, which is also a
     * possible index value.
     */
    public static int getSplineHeaderXOffsetIndex() {
        return LauncherCommonUtils.getCommonLevel() > 0
                ? TaskStackViewsAlgorithmFreeForm.mSplineForHeaderXOffset_Index : 0;
    }

    public static String getMarkerE2E4() {
        return LauncherCommonUtils.getCommonLevel() >= 0 ? "\u06e2\u06e4" : null;
    }

    public static ViewParent getMaskViewParent(Object maskView) {
        return LauncherCommonUtils.getCommonLevel() > 0 ? ((AlphaBlendMaskView) maskView).getParent()
                : null;
    }

    /**
     * Reads the captured field f$1 from the lambda instance as an ItemInfo; the argument must be
     * exactly that lambda class.
     */
    public static ItemInfo getLambdaItemInfo(Object lambda) {
        return HotseatsGate.getActivityCategory() <= 0 ? ((WidgetsVerticalAdapter$$ExternalSyntheticLambda0) lambda).f$1
                : null;
    }

    public static boolean isSearchBarLongPressSupported() {
        return getCompatLevel() >= 0 ? SearchBarConfig.isSupportSearchBarLongPress() : false;
    }

    public static String getMarkerE2E5E4() {
        return RecentsSettingsGate.getSettingsLevel() > 0 ? "\u06e2\u06e5\u06e4" : null;
    }

    public static boolean isViewEnabled(Object view) {
        return LauncherCommonUtils.getCommonLevel() > 0 ? ((View) view).isEnabled() : false;
    }

    /**
     * File.listFiles already returns null for a non-directory or an I/O error, so null here has
     * more than one cause.
     */
    public static File[] listFilesOf(Object file) {
        return LauncherCommonUtils.getCommonLevel() >= 0 ? ((File) file).listFiles() : null;
    }

    public static void setClipChildrenFlag(Object viewGroup, boolean value) {
        if (LauncherCommonUtils.getCommonLevel() >= 0) {
            ((ViewGroup) viewGroup).setClipChildren(value);
        }
    }

    public static String builderToString(Object stringBuilder) {
        return LauncherCommonUtils.getCommonLevel() > 0 ? ((StringBuilder) stringBuilder).toString() : null;
    }

    public static String getMarkerE6DFDF() {
        return getCompatLevel() > 0 ? "\u06e6\u06df\u06df" : null;
    }

    public static String getMarkerE5E3E6() {
        return getCompatLevel() > 0 ? "\u06e5\u06e3\u06e6" : null;
    }

    /**
     * After destroy the RenderScript context must not be used again.
     */
    public static void destroyRenderScript(Object renderScript) {
        if (LauncherCommonUtils.getCommonLevel() >= 0) {
            ((RenderScript) renderScript).destroy();
        }
    }

    /**
     * Returns a fixed settings key string, or null when the common level is negative.
     */
    public static String getDesktopSearchSettingKey() {
        return LauncherCommonUtils.getCommonLevel() >= 0 ? "home_search_desktop_setting" : null;
    }

    public static String getMarkerE5E2E4() {
        return HotseatsGate.getActivityCategory() <= 0 ? "\u06e5\u06e2\u06e4" : null;
    }

    /**
     * Uses > 0, so at a compat level of 0 no radius is applied. The radius goes only to the given
     * task view, via RecentsView.setRadiusForCurrentTaskViewOnly.
     */
    public static void setRadiusForTaskView(Object recentsView, Object taskView, float radius) {
        if (getCompatLevel() > 0) {
            ((RecentsView) recentsView).setRadiusForCurrentTaskViewOnly((TaskView) taskView, radius);
        }
    }

    /**
     * indexOfChar("abc", 'c') gives 2 and a missing character gives -1. At a common level of 0 or
     * below it gives 0, which looks like a match at the first position.
     */
    public static int indexOfChar(Object string, int character) {
        return LauncherCommonUtils.getCommonLevel() > 0 ? ((String) string).indexOf(character) : 0;
    }
}
