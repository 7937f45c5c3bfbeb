/*
 * Groups many small static wrappers around launcher, recents, folder and Android framework calls,
 * each taking its targets as plain Object and casting them to the expected type before use. Every
 * method first reads one of four guard values, HotseatsGuard.runtimeCheck(),
 * LauncherCommonUtils.checkLevel(), RecentsSettingsGuard.checkLevel() or getCompatLevel(), and
 * compares it with zero using >= 0, > 0, <= 0 or < 0. When the comparison holds, the wrapped call
 * runs or the constant is returned. Otherwise void methods do nothing and the rest return null,
 * false, 0, 0.0F or '\0'. The class holds no fields and each guard is read afresh on every call,
 * so the wrappers can be called in any order.
 */
package com.miui.home.launcher;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.Editable;
import android.util.Property;
import android.view.RoundedCorner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.ModsCenterDockBlurView;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.folder.FolderCling;
import com.miui.home.folder.FolderIcon;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.FolderView;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.convertsize.FolderIconConvertSizeController;
import com.miui.home.launcher.hotseats.HotseatsGuard;
import com.miui.home.recents.settings.RecentsSettingsGuard;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.settings.SearchSettingsPreferenceFragment;
import com.solrovex.center.FreeFormTaskView;
import com.solrovex.center.SergSettingsHelper;
import com.solrovex.center.TaskStackViewsAlgorithmFreeForm;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import miui.os.Build;

/* Static call wrappers: each one runs its call only when a guard value passes, else returns a default. */
public class LauncherInvokeHelper {

    /**
     * Reads the static index field straight from TaskStackViewsAlgorithmFreeForm when
     * LauncherCommonUtils.checkLevel() is zero or more; a negative level yields 0, which a caller
     * cannot tell apart from a real index of 0.
     */
    public static int getSplineIconAlphaIndex() {
        return LauncherCommonUtils.checkLevel() >= 0
                ? TaskStackViewsAlgorithmFreeForm.mSplineForIconAlpha_Index : 0;
    }

    /**
     * Adds child to parent only when HotseatsGuard.runtimeCheck() is zero or below; parent must be
     * a ViewGroup, child a View and params a ViewGroup.LayoutParams, or the casts throw
     * ClassCastException. When the guard fails no argument is touched, so nulls pass silently.
     */
    public static void addView(Object parent, Object child, Object params) {
        if (HotseatsGuard.runtimeCheck() <= 0) {
            ((ViewGroup) parent).addView((View) child, (ViewGroup.LayoutParams) params);
        }
    }

    /**
     * Returns a fixed three-character constant when the HotseatsGuard value is zero or below, else
     * null, so every caller must handle a null result.
     */
    public static String flowTokenE3E3E6() {
        return HotseatsGuard.runtimeCheck() <= 0 ? "\u06e3\u06e3\u06e6" : null;
    }

    /**
     * Supplies the "Launcher.Utilities" log tag while getCompatLevel() is non-negative; a negative
     * level gives null instead.
     */
    public static String utilitiesLogTag() {
        return getCompatLevel() >= 0 ? "Launcher.Utilities" : null;
    }

    public static String flowTokenDFDF() {
        return getCompatLevel() >= 0 ? "\u06df\u06df" : null;
    }

    public static String flowTokenE8E4E0() {
        return RecentsSettingsGuard.checkLevel() >= 0 ? "\u06e8\u06e4\u06e0" : null;
    }

    /**
     * Forwards to TaskStackView.getLayoutTaskTransforms with both lists cast to raw ArrayList; the
     * guard is strict, so a level of exactly 0 skips the call and leaves transforms unchanged.
     */
    public static void getLayoutTaskTransforms(Object taskStackView, float progress, Object transforms, Object tasks) {
        if (LauncherCommonUtils.checkLevel() > 0) {
            ((TaskStackView) taskStackView).getLayoutTaskTransforms(progress, (ArrayList) transforms, (ArrayList) tasks);
        }
    }

    /**
     * Uses a strict < 0 test, unlike the <= 0 test of some other HotseatsGuard tokens, so a check
     * value of exactly 0 gives null here but a string there.
     */
    public static String flowTokenE4E3E7() {
        return HotseatsGuard.runtimeCheck() < 0 ? "\u06e4\u06e3\u06e7" : null;
    }

    /**
     * With RecentsSettingsGuard.checkLevel() at 1, toHexString(255) gives "ff" and toHexString(-1)
     * gives "ffffffff" because the int is read as unsigned; at level 0 both give null.
     */
    public static String toHexString(int value) {
        return RecentsSettingsGuard.checkLevel() > 0 ? Integer.toHexString(value) : null;
    }

    public static String flowTokenE4E1E1() {
        return HotseatsGuard.runtimeCheck() < 0 ? "\u06e4\u06e1\u06e1" : null;
    }

    /**
     * Signals the cling that its folder open animation has finished, but only while the recents
     * settings level is zero or more.
     */
    public static void onFolderOpenAnimationFinish(Object folderCling) {
        if (RecentsSettingsGuard.checkLevel() >= 0) {
            ((FolderCling) folderCling).onFolderOpenAnimationFinish();
        }
    }

    public static String flowTokenE4E8E0() {
        return LauncherCommonUtils.checkLevel() >= 0 ? "\u06e4\u06e8\u06e0" : null;
    }

    public static String flowTokenE3E2E3() {
        return HotseatsGuard.runtimeCheck() <= 0 ? "\u06e3\u06e2\u06e3" : null;
    }

    public static String flowTokenE0E8E6() {
        return LauncherCommonUtils.checkLevel() > 0 ? "\u06e0\u06e8\u06e6" : null;
    }

    /**
     * Loads the folder icon's previews from folderInfo only when getCompatLevel() is strictly
     * positive, so a level of 0 leaves the previews as they were.
     */
    public static void loadIconPreViews(Object folderIcon, Object folderInfo) {
        if (getCompatLevel() > 0) {
            ((FolderIcon) folderIcon).loadIconPreViews((FolderInfo) folderInfo);
        }
    }

    public static String flowTokenE7E6DF() {
        return RecentsSettingsGuard.checkLevel() > 0 ? "\u06e7\u06e6\u06df" : null;
    }

    public static String flowTokenE6DFE7() {
        return HotseatsGuard.runtimeCheck() <= 0 ? "\u06e6\u06df\u06e7" : null;
    }

    /**
     * A failed guard returns false, so when the HotseatsGuard check is zero or above every folder
     * reads as a non-work folder.
     */
    public static boolean isWorkFolder(Object folderInfo) {
        return HotseatsGuard.runtimeCheck() < 0 ? ((FolderInfo) folderInfo).isWorkFolder() : false;
    }

    /**
     * Casts recentsView to RecentsView before the call; a null argument with a passing guard
     * throws NullPointerException.
     */
    public static TaskStackView getTaskStackView(Object recentsView) {
        return getCompatLevel() >= 0 ? ((RecentsView) recentsView).getTaskStackView() : null;
    }

    public static String flowTokenE3E8E4() {
        return LauncherCommonUtils.checkLevel() >= 0 ? "\u06e3\u06e8\u06e4" : null;
    }

    public static String flowTokenE4E2E5() {
        return getCompatLevel() >= 0 ? "\u06e4\u06e2\u06e5" : null;
    }

    public static String flowTokenE0E1() {
        return getCompatLevel() >= 0 ? "\u06e0\u06e1" : null;
    }

    /**
     * The strict guard means a LauncherCommonUtils level of 0 leaves the view's background
     * unchanged.
     */
    public static void setBackgroundResource(Object view, int resId) {
        if (LauncherCommonUtils.checkLevel() > 0) {
            ((View) view).setBackgroundResource(resId);
        }
    }

    public static String flowTokenE4E5E1() {
        return RecentsSettingsGuard.checkLevel() >= 0 ? "\u06e4\u06e5\u06e1" : null;
    }

    /**
     * A failed guard yields 0.0F, the same value as a fully transparent view, so the result alone
     * cannot tell the two cases apart.
     */
    public static float getAlpha(Object view) {
        return HotseatsGuard.runtimeCheck() < 0 ? ((View) view).getAlpha() : 0.0F;
    }

    public static ClipData.Item getItemAt(Object clipData, int index) {
        return RecentsSettingsGuard.checkLevel() > 0 ? ((ClipData) clipData).getItemAt(index) : null;
    }

    public static String flowTokenE5E7E1() {
        return HotseatsGuard.runtimeCheck() < 0 ? "\u06e5\u06e7\u06e1" : null;
    }

    public static String flowTokenE4E7E3() {
        return RecentsSettingsGuard.checkLevel() > 0 ? "\u06e4\u06e7\u06e3" : null;
    }

    public static String flowTokenE6E2() {
        return RecentsSettingsGuard.checkLevel() >= 0 ? "\u06e6\u06e2" : null;
    }

    /**
     * Asks the desktop search bar layout to refresh its style when the LauncherCommonUtils level
     * is zero or more.
     */
    public static void refreshStyle(Object searchBarLayout) {
        if (LauncherCommonUtils.checkLevel() >= 0) {
            ((SearchBarDesktopLayout) searchBarLayout).refreshStyle();
        }
    }

    public static String flowTokenE6E3E2() {
        return RecentsSettingsGuard.checkLevel() >= 0 ? "\u06e6\u06e3\u06e2" : null;
    }

    /**
     * Passes show, needBackground and animate straight through to FolderView.showEditPanel in that
     * order.
     */
    public static void showEditPanel(Object folderView, boolean show, boolean needBackground, boolean animate) {
        if (getCompatLevel() >= 0) {
            ((FolderView) folderView).showEditPanel(show, needBackground, animate);
        }
    }

    /**
     * Returns the Locale's language code, for example "en" for an English locale, while the
     * recents level is strictly positive.
     */
    public static String getLanguage(Object locale) {
        return RecentsSettingsGuard.checkLevel() > 0 ? ((Locale) locale).getLanguage() : null;
    }

    /**
     * Reads the mDockCornerRadii field directly from the dock blur view rather than through a
     * method; a failed guard gives 0.
     */
    public static int getDockCornerRadii(Object dockBlurView) {
        return HotseatsGuard.runtimeCheck() <= 0 ? ((ModsCenterDockBlurView) dockBlurView).mDockCornerRadii : 0;
    }

    public static String flowTokenE6E0() {
        return getCompatLevel() >= 0 ? "\u06e6\u06e0" : null;
    }

    public static String flowTokenE3E4E8() {
        return HotseatsGuard.runtimeCheck() < 0 ? "\u06e3\u06e4\u06e8" : null;
    }

    /**
     * Returns the Class object for the primitive void type, the form reflection APIs use for a
     * method with no return value.
     */
    public static Class voidClass() {
        return RecentsSettingsGuard.checkLevel() >= 0 ? void.class : null;
    }

    /**
     * Computes the vertical centre of a RectF, so top 10 and bottom 30 give 20.0; a failed guard
     * returns 0.0F, which is also a possible real centre.
     */
    public static float centerY(Object rect) {
        return getCompatLevel() >= 0 ? ((RectF) rect).centerY() : 0.0F;
    }

    /**
     * Supplies the "secondSpaceId:" prefix string while the HotseatsGuard value is zero or below,
     * else null.
     */
    public static String secondSpaceIdPrefix() {
        return HotseatsGuard.runtimeCheck() <= 0 ? "secondSpaceId:" : null;
    }

    public static String flowTokenDFDFE1() {
        return HotseatsGuard.runtimeCheck() <= 0 ? "\u06df\u06df\u06e1" : null;
    }

    /**
     * Accepts only a CopyOnWriteArrayList; any other list type fails the cast with
     * ClassCastException.
     */
    public static void clearList(Object list) {
        if (LauncherCommonUtils.checkLevel() >= 0) {
            ((CopyOnWriteArrayList) list).clear();
        }
    }

    public static boolean isEditAnimatorShowing(Object folderView) {
        return RecentsSettingsGuard.checkLevel() > 0 ? ((FolderView) folderView).isEditAnimatorShowing() : false;
    }

    public static String flowTokenE0E8E7() {
        return LauncherCommonUtils.checkLevel() > 0 ? "\u06e0\u06e8\u06e7" : null;
    }

    public static String flowTokenE0E1E4() {
        return RecentsSettingsGuard.checkLevel() > 0 ? "\u06e0\u06e1\u06e4" : null;
    }

    public static String flowTokenE3E0E1() {
        return HotseatsGuard.runtimeCheck() < 0 ? "\u06e3\u06e0\u06e1" : null;
    }

    public static UserHandle getUser(Object activityInfo) {
        return RecentsSettingsGuard.checkLevel() >= 0 ? ((LauncherActivityInfo) activityInfo).getUser() : null;
    }

    /**
     * Copies the four edges of source into target, so both must be Rect instances and target must
     * be non-null.
     */
    public static void setRect(Object target, Object source) {
        if (getCompatLevel() >= 0) {
            ((Rect) target).set((Rect) source);
        }
    }

    /**
     * Refreshes the custom search bar preference on the given settings fragment when the
     * HotseatsGuard value is zero or below.
     */
    public static void refreshCustomSearchbarPreference(Object fragment) {
        if (HotseatsGuard.runtimeCheck() <= 0) {
            ((SearchSettingsPreferenceFragment) fragment).refreshCustomSearchbarPreference();
        }
    }

    /**
     * Double.isInfinite is false for NaN, so NaN, finite values and a failed guard all give false
     * here.
     */
    public static boolean isInfinite(double value) {
        return getCompatLevel() >= 0 ? Double.isInfinite(value) : false;
    }

    public static boolean isShowLargeSearchBar() {
        return getCompatLevel() >= 0 ? SearchBarConfig.isShowLargeSearchBar() : false;
    }

    /**
     * Returns the context built by SergSettingsHelper.createContext when getCompatLevel() is
     * non-negative, else null.
     */
    public static Context createSettingsContext() {
        return getCompatLevel() >= 0 ? SergSettingsHelper.createContext() : null;
    }

    public static FolderIconConvertSizeController getFolderIconConvertSizeController() {
        return getCompatLevel() >= 0 ? FolderIconConvertSizeController.INSTANCE : null;
    }

    /**
     * Calls getFolder_2 on the cling and returns its FolderView; a negative LauncherCommonUtils
     * level yields null.
     */
    public static FolderView getFolderView(Object folderCling) {
        return LauncherCommonUtils.checkLevel() >= 0 ? ((FolderCling) folderCling).getFolder_2() : null;
    }

    public static String flowTokenE8DFE0() {
        return HotseatsGuard.runtimeCheck() <= 0 ? "\u06e8\u06df\u06e0" : null;
    }

    public static void setMaxLines(Object textView, int maxLines) {
        if (RecentsSettingsGuard.checkLevel() >= 0) {
            ((TextView) textView).setMaxLines(maxLines);
        }
    }

    public static Context getContext(Object view) {
        return LauncherCommonUtils.checkLevel() >= 0 ? ((View) view).getContext() : null;
    }

    public static String flowTokenE7E6E1() {
        return getCompatLevel() > 0 ? "\u06e7\u06e6\u06e1" : null;
    }

    /**
     * With a passing strict guard, charAt("abc", 1) gives 'b' and an index outside the string
     * throws StringIndexOutOfBoundsException; a failed guard returns '\0' without checking the
     * index.
     */
    public static char charAt(Object text, int index) {
        return LauncherCommonUtils.checkLevel() > 0 ? ((String) text).charAt(index) : '\0';
    }

    public static String flowTokenE2E7() {
        return RecentsSettingsGuard.checkLevel() >= 0 ? "\u06e2\u06e7" : null;
    }

    public static boolean isRecommendAppsViewGoingToShow(Object folderCling) {
        return LauncherCommonUtils.checkLevel() >= 0
                ? ((FolderCling) folderCling).isRecommendAppsViewGoingToShow() : false;
    }

    public static void setTransitionAlpha(Object imageView, float alpha) {
        if (getCompatLevel() >= 0) {
            ((ImageView) imageView).setTransitionAlpha(alpha);
        }
    }

    public static String flowTokenE5E0E2() {
        return LauncherCommonUtils.checkLevel() > 0 ? "\u06e5\u06e0\u06e2" : null;
    }

    /**
     * Casts key to String, passes it to Launcher.getContentResolver and returns that call's String
     * result.
     */
    public static String getLauncherContentResolver(Object key) {
        return HotseatsGuard.runtimeCheck() <= 0 ? Launcher.getContentResolver((String) key) : null;
    }

    /**
     * Looks the view up in the activity's hierarchy, so an unknown id gives null even when the
     * guard passes.
     */
    public static View findViewById(Object activity, int id) {
        return LauncherCommonUtils.checkLevel() >= 0 ? ((Activity) activity).findViewById(id) : null;
    }

    public static void setBackground(Object imageView, Object drawable) {
        if (LauncherCommonUtils.checkLevel() > 0) {
            ((ImageView) imageView).setBackground((Drawable) drawable);
        }
    }

    /**
     * TextView.setTextSize(float) reads the size in scaled pixels, so 14 means 14sp, not 14 raw
     * pixels.
     */
    public static void setTextSize(Object textView, float size) {
        if (getCompatLevel() > 0) {
            ((TextView) textView).setTextSize(size);
        }
    }

    public static String flowTokenE3E6E1() {
        return RecentsSettingsGuard.checkLevel() > 0 ? "\u06e3\u06e6\u06e1" : null;
    }

    public static String flowTokenE1E2E1() {
        return HotseatsGuard.runtimeCheck() < 0 ? "\u06e1\u06e2\u06e1" : null;
    }

    /**
     * Reports Utilities.canShowTaskViewMenu while the recents level is non-negative, and false
     * otherwise.
     */
    public static boolean canShowTaskViewMenu() {
        return RecentsSettingsGuard.checkLevel() >= 0 ? Utilities.canShowTaskViewMenu() : false;
    }

    public static void setTag(Object view, Object tag) {
        if (RecentsSettingsGuard.checkLevel() >= 0) {
            ((View) view).setTag(tag);
        }
    }

    /**
     * Returns the live Editable held by the EditText, so changes made to it alter the field's text
     * directly.
     */
    public static Editable getText(Object editText) {
        return getCompatLevel() > 0 ? ((EditText) editText).getText() : null;
    }

    public static String flowTokenE0E0E5() {
        return RecentsSettingsGuard.checkLevel() >= 0 ? "\u06e0\u06e0\u06e5" : null;
    }

    /**
     * Class.getField finds only public fields, inherited ones included, and throws
     * NoSuchFieldException for any other name; that exception can arise only when the
     * HotseatsGuard value is below zero, since otherwise null is returned without a lookup.
     */
    public static Field getField(Object clazz, Object name) throws NoSuchFieldException {
        return HotseatsGuard.runtimeCheck() < 0 ? ((Class) clazz).getField((String) name) : null;
    }

    public static String flowTokenE0E0E4() {
        return HotseatsGuard.runtimeCheck() < 0 ? "\u06e0\u06e0\u06e4" : null;
    }

    public static String flowTokenE4E6E1() {
        return LauncherCommonUtils.checkLevel() > 0 ? "\u06e4\u06e6\u06e1" : null;
    }

    /**
     * values must be an Object[]; its elements become the values that evaluator interpolates
     * between when the property is animated.
     */
    public static PropertyValuesHolder ofObject(Object property, Object evaluator, Object values) {
        return RecentsSettingsGuard.checkLevel() >= 0
                ? PropertyValuesHolder.ofObject((Property) property, (TypeEvaluator) evaluator, (Object[]) values) : null;
    }

    /**
     * Returns a fixed message for blur requests made on a null view; the text is only returned
     * here, not logged.
     */
    public static String blurUnsupportedMessage() {
        return RecentsSettingsGuard.checkLevel() >= 0
                ? "setBlurIfSupported: view is null, maml can not blur!" : null;
    }

    /**
     * Reads the IS_GLOBAL_BUILD flag from miui.os.Build only when getCompatLevel() is strictly
     * positive.
     */
    public static boolean isGlobalBuild() {
        return getCompatLevel() > 0 ? Build.IS_GLOBAL_BUILD : false;
    }

    /**
     * Returns the corner radius in pixels from a RoundedCorner; the strict guard makes a level of
     * 0 give 0.
     */
    public static int getRadius(Object roundedCorner) {
        return LauncherCommonUtils.checkLevel() > 0 ? ((RoundedCorner) roundedCorner).getRadius() : 0;
    }

    public static String flowTokenE2E4E1() {
        return LauncherCommonUtils.checkLevel() > 0 ? "\u06e2\u06e4\u06e1" : null;
    }

    public static String flowTokenE4E3E6() {
        return HotseatsGuard.runtimeCheck() < 0 ? "\u06e4\u06e3\u06e6" : null;
    }

    public static String flowTokenE0E0() {
        return HotseatsGuard.runtimeCheck() < 0 ? "\u06e0\u06e0" : null;
    }

    /**
     * Turns on the dock blur path of the dock blur view only when the recents level is strictly
     * positive.
     */
    public static void setDockBlurForU(Object dockBlurView) {
        if (RecentsSettingsGuard.checkLevel() > 0) {
            ((ModsCenterDockBlurView) dockBlurView).setDockBlurForU();
        }
    }

    public static boolean hasFocus(Object view) {
        return getCompatLevel() >= 0 ? ((View) view).hasFocus() : false;
    }

    public static String flowTokenE1E3E1() {
        return RecentsSettingsGuard.checkLevel() >= 0 ? "\u06e1\u06e3\u06e1" : null;
    }

    public static String flowTokenE1E7E1() {
        return getCompatLevel() > 0 ? "\u06e1\u06e7\u06e1" : null;
    }

    /**
     * max(3, 7) returns 7 when getCompatLevel() is positive, but a level of 0 returns 0; with
     * negative inputs such as max(-5, -2) that fallback 0 is larger than both.
     */
    public static int max(int first, int second) {
        return getCompatLevel() > 0 ? Math.max(first, second) : 0;
    }

    /**
     * Reads the mScaleYWithoutFactor field of a FreeFormTaskView directly; a failed guard gives
     * 0.0F.
     */
    public static float getScaleYWithoutFactor(Object taskView) {
        return RecentsSettingsGuard.checkLevel() > 0 ? ((FreeFormTaskView) taskView).mScaleYWithoutFactor : 0.0F;
    }

    /**
     * Start and end follow the view's layout direction, so in a right-to-left layout start is the
     * right edge.
     */
    public static void setPaddingRelative(Object view, int start, int top, int end, int bottom) {
        if (getCompatLevel() > 0) {
            ((View) view).setPaddingRelative(start, top, end, bottom);
        }
    }

    /**
     * listener must implement ValueAnimator.AnimatorUpdateListener; it is then called on each
     * animation frame of the animator.
     */
    public static void addUpdateListener(Object animator, Object listener) {
        if (getCompatLevel() >= 0) {
            ((ValueAnimator) animator).addUpdateListener((ValueAnimator.AnimatorUpdateListener) listener);
        }
    }

    /**
     * A failed guard returns false, which a caller would read as the activity still being alive.
     */
    public static boolean isDestroyed(Object activity) {
        return getCompatLevel() > 0 ? ((Activity) activity).isDestroyed() : false;
    }
}
