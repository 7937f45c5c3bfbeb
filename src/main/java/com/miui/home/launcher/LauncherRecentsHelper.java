/*
 * Collects static adapters that each take untyped Object arguments, cast them to a launcher,
 * recents, folder or platform type, and forward to one call on it, such as a task-stack query, a
 * blur setting, a touch-coordinate read or a list access. Every adapter except getCompatLevel
 * first reads a level from one of four sources (LauncherCommonUtils.getCommonLevel,
 * getCompatLevel, HotseatFeatureGate.runtimeCheck or RecentsFeatureGate.getGateLevel) and compares
 * it with zero. When the comparison fails, the adapter does nothing and returns null, 0, 0.0f or
 * false. The many tag getters follow the same pattern and hand back fixed string constants. No
 * state is shared between methods and nothing is cached, so every call reads its level again.
 */
package com.miui.home.launcher;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.TextView;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.folder.FolderCling;
import com.miui.home.folder.FolderIcon;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.FolderSheet;
import com.miui.home.icon.MonochromeUtils;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.hotseats.HotseatFeatureGate;
import com.miui.home.recents.settings.RecentsFeatureGate;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewTransform;
import com.miui.home.settings.MiuiHomeSettings;
import com.solrovex.center.TaskStackViewsAlgorithmFreeForm;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds only static members and is never instantiated in the code shown. Because each parameter is
 * declared Object, the compiler does not check argument types: passing the wrong type throws
 * ClassCastException, but only when the gate passes, so a wrong argument goes unnoticed while the
 * gate is closed.
 */
public class LauncherRecentsHelper {

    public static int sTagOffset = -95;

    /**
     * Toggles visibility on a TaskViewTransform only when the common level is strictly positive. A
     * level of exactly 0 skips the call.
     */
    public static void setTaskTransformVisible(Object obj, boolean visible) {
        if (LauncherCommonUtils.getCommonLevel() > 0) {
            ((TaskViewTransform) obj).setVisible(visible);
        }
    }

    /**
     * Fills the two caller-supplied lists through TaskStackView.getCurrentTaskTransforms. When the
     * compat level is 0 or negative, the lists are left exactly as they were passed in.
     */
    public static void fetchCurrentTaskTransforms(Object recentsView, Object outLayouts, Object outLayoutMap) {
        if (getCompatLevel() > 0) {
            ((TaskStackView) recentsView).getCurrentTaskTransforms((ArrayList) outLayouts, (ArrayList) outLayoutMap);
        }
    }

    /**
     * Returns the free-form algorithm's header height, or 0 when the compat level is not positive.
     * A caller cannot tell that 0 apart from a real height of 0.
     */
    public static int getFreeFormHeaderHeight(Object obj) {
        int result = 0;
        if (getCompatLevel() > 0) {
            return ((TaskStackViewsAlgorithmFreeForm) obj).getTaskViewHeaderHeight();
        }

        return result;
    }

    /**
     * One of many tag getters. Each returns a fixed constant when its gate passes and null
     * otherwise, so callers must handle null before using the result as a key or in string
     * building.
     */
    public static String getPrimaryTag() {
        String tag = null;
        if (LauncherCommonUtils.getCommonLevel() > 0) {
            tag = "\u06e2\u06e4\u06e5";
        }
        return tag;
    }

    /**
     * The gate here is >= 0, so a level of exactly 0 still sets the radius. ScriptIntrinsicBlur
     * accepts radii above 0 and up to 25, and rejects values outside that range with an exception.
     */
    public static void setBlurRadius(Object obj, float radius) {
        if (LauncherCommonUtils.getCommonLevel() >= 0) {
            ((ScriptIntrinsicBlur) obj).setRadius(radius);
        }
    }

    public static String getBlurTagPrefix() {
        String tag = null;
        if (getCompatLevel() > 0) {
            tag = "\u06e0\u06e7\u06e0";
        }
        return tag;
    }

    /**
     * Forwards the flag to FolderInfo.onBinded whenever the compat level is zero or above.
     */
    public static void notifyFolderBinded(Object obj, boolean flag) {
        if (getCompatLevel() >= 0) {
            ((FolderInfo)obj).onBinded(flag);
        }
    }

    /**
     * Uses a strict < 0 check, so a runtime check of exactly 0 returns null rather than the
     * settings icon URI.
     */
    public static Uri getIconUri() {
        Uri iconUri = null;
        if (HotseatFeatureGate.runtimeCheck() < 0) {
            iconUri = MiuiHomeSettings.ICON_URI;
        }
        return iconUri;
    }

    /**
     * The then-branch is empty. The folder's blur is restored with animation only when the runtime
     * check is 0 or negative.
     */
    public static void restoreFolderBlur(Object obj) {
        if (HotseatFeatureGate.runtimeCheck() > 0) {

        } else {
            ((FolderSheet) obj).restoreLauncherBlurWithAnim();
        }
    }

    /**
     * Compiles a new Pattern on every call, and only when the compat level is positive. A
     * malformed expression raises PatternSyntaxException from Pattern.compile.
     */
    public static Pattern compilePattern(Object obj) {
        Pattern pattern = null;
        if (getCompatLevel() > 0) {
            pattern = Pattern.compile((String) obj);
        }
        return pattern;
    }

    /**
     * Passes the first float as the horizontal shift and the second as the vertical shift,
     * matching RectF.offset(dx, dy). Example: (0,0,10,10) offset by 5 and -2 becomes (5,-2,15,8).
     */
    public static void offsetRect(Object obj, float rtl, float rangeLeft) {
        if (RecentsFeatureGate.getGateLevel() < 0) {

        } else {
            ((RectF) obj).offset(rtl, rangeLeft);
        }
    }

    /**
     * Returns false both when the gate fails and when View.postDelayed could not queue the
     * runnable. In either case the runnable will not run from this call.
     */
    public static boolean postDelayedView(Object obj, Object runnable, long delay) {
        boolean postDelayed = false;
        if (LauncherCommonUtils.getCommonLevel() >= 0) {
            postDelayed = ((View) obj).postDelayed((Runnable) runnable, delay);
        }
        return postDelayed;
    }


    /**
     * Hands the Rect to the stack view's layout algorithm only when the compat level is zero or
     * above.
     */
    public static void updateInsets(Object obj, Object insets) {

        if (getCompatLevel() < 0) {

        } else {
            ((TaskStackView) obj).updateInsetsForLayoutAlgorithm((Rect) insets);
        }
    }


    public static String getInsetsTag() {
        String tag = null;
        if (HotseatFeatureGate.runtimeCheck() <= 0) {
            tag = "\u06df\u06e8\u06df";
        }
        return tag;
    }

    public static String getRecentsLabel() {
        String label = null;
        if (HotseatFeatureGate.runtimeCheck() < 0) {
            label = "\u06e6\u06e3\u06e5";
        }
        return label;
    }

    /**
     * Reports 0 when the common level is 0 or negative, and also before the TextView has been laid
     * out.
     */
    public static int getTextViewHeight(Object obj) {
        int viewHeight = 0;
        if (LauncherCommonUtils.getCommonLevel() > 0) {
            viewHeight = ((TextView) obj).getHeight();
        }
        return viewHeight;
    }

    /**
     * Builds a plain-text ClipData from the two CharSequence arguments. It returns null only when
     * the compat level is negative.
     */
    public static ClipData newPlainClipData(Object label, Object text) {
        ClipData instance = null;
        if (getCompatLevel() < 0) {

        } else {
            instance = ClipData.newPlainText((CharSequence) label, (CharSequence) text);
        }
        return instance;
    }

    /**
     * Reads the X coordinate of the given pointer. The index must lie between 0 and the event's
     * pointer count minus one, or MotionEvent throws. The 0.0f fallback is also a valid
     * coordinate.
     */
    public static float getMotionXAt(Object obj, int pointerIndex) {
        float motionX = 0.0f;
        if (HotseatFeatureGate.runtimeCheck() > 0) {

        } else {
            motionX = ((MotionEvent) obj).getX(pointerIndex);
        }
        return motionX;
    }

    public static String getEventTag() {
        String tag = null;
        if (HotseatFeatureGate.runtimeCheck() <= 0) {
            tag = "\u06e5\u06e1\u06e0";
        }
        return tag;
    }

    public static String getSearchTag() {
        String tag = null;
        if (LauncherCommonUtils.getCommonLevel() > 0) {
            tag = "\u06e7\u06e4\u06e1";
        }
        return tag;
    }

    /**
     * Calls Supplier.get only when the recents gate is positive. A null result can therefore come
     * from the gate or from the supplier itself.
     */
    public static Object getSupplied(Object obj) {
        Object supplied = null;
        if (RecentsFeatureGate.getGateLevel() > 0) {
            supplied = ((Supplier) obj).get();
        }
        return supplied;
    }

    public static void setDrawableWidth(Object obj, int width) {
        if (LauncherCommonUtils.getCommonLevel() > 0) {
            ((ShapeDrawable) obj).setIntrinsicWidth(width);
        } else {

        }
    }

    /**
     * Reads the metaData field directly. ActivityInfo leaves it null when the activity declares no
     * meta-data, so null has two causes here.
     */
    public static Bundle getActivityMetaData(Object obj) {
        Bundle metaData = null;
        if (HotseatFeatureGate.runtimeCheck() > 0) {

        } else {
            metaData = ((ActivityInfo) obj).metaData;
        }
        return metaData;
    }

    /**
     * Forwards all six arguments in their original order to TaskView.launchTask. The else-branch
     * is empty, so a runtime check of 0 or above launches nothing.
     */
    public static void launchTaskView(Object obj,
            boolean animate, boolean withButtonPress, boolean lockToTaskEnabled,
            boolean allowGestureEvents, int downHitX, int downHitY) {
        if (HotseatFeatureGate.runtimeCheck() < 0) {
            ((TaskView) obj).launchTask(animate,
                    withButtonPress, lockToTaskEnabled, allowGestureEvents, downHitX, downHitY);
        } else {

        }
    }

    public static String getRecentsTag() {
        String tag = null;
        if (getCompatLevel() > 0) {
            tag = "\u06e6\u06e8\u06e5";
        }
        return tag;
    }

    public static String getHotseatTag() {
        String tag = null;
        if (HotseatFeatureGate.runtimeCheck() < 0) {
            tag = "\u06e2\u06e8\u06e0";
        }
        return tag;
    }

    /**
     * Returns null when the recents gate is not positive. Otherwise List.get throws
     * IndexOutOfBoundsException for an index below 0 or at or beyond the list size.
     */
    public static Object getListItem(Object obj, int index) {
        Object item = null;
        if (RecentsFeatureGate.getGateLevel() > 0) {
            item = ((List) obj).get(index);
        }
        return item;
    }

    /**
     * Attaches the second throwable as suppressed on the first only when the compat level is
     * strictly positive. Throwable.addSuppressed rejects a throwable added to itself and a null
     * argument.
     */
    public static void addSuppressedError(Object obj, Object error) {
        if (getCompatLevel() <= 0) {

        } else {
            ((Throwable) obj).addSuppressed((Throwable) error);
        }
    }

    public static String getSwipeTag() {
        String tag = null;
        if (HotseatFeatureGate.runtimeCheck() < 0) {
            tag = "\u06e6\u06e2\u06e2";
        }
        return tag;
    }

    public static String getPrefTag() {
        String tag = null;
        if (getCompatLevel() > 0) {
            tag = "\u06e7\u06df\u06e7";
        }
        return tag;
    }

    /**
     * Unlike most tag getters, this one returns a readable literal, and it does so whenever the
     * compat level is zero or above.
     */
    public static String getThreeLayersBlurTag() {
        String tag = null;
        if (getCompatLevel() < 0) {

        } else {
            tag = "three_layers_blur";
        }
        return tag;
    }

    /**
     * Returns false for unequal rectangles and also when the common level is negative, so false
     * alone does not prove the rectangles differ. RectF.equals also returns false for null or a
     * non-RectF argument.
     */
    public static boolean rectFEquals(Object obj, Object right) {
        boolean equals = false;
        if (LauncherCommonUtils.getCommonLevel() < 0) {

        } else {
            equals = ((RectF) obj).equals(right);
        }
        return equals;
    }

    public static void restoreFolderIconLayer(Object obj) {
        if (getCompatLevel() >= 0) {
            ((FolderIcon) obj).restoreFolderIconLayerType();
        }
    }

    public static String getTileTag() {
        String tag = null;
        if (getCompatLevel() > 0) {
            tag = "\u06e8\u06e3\u06e8";
        }
        return tag;
    }

    public static String getCardLabel() {
        String label = null;
        if (HotseatFeatureGate.runtimeCheck() <= 0) {
            label = "\u06e6\u06e3\u06e0";
        }
        return label;
    }

    /**
     * Returns the context's package name unless the common level is negative.
     */
    public static String getPackageNameOf(Object obj) {
        String packageName = null;
        if (LauncherCommonUtils.getCommonLevel() < 0) {

        } else {
            packageName = ((Context) obj).getPackageName();
        }
        return packageName;
    }

    public static String getWidgetTag() {
        String tag = null;
        if (getCompatLevel() >= 0) {
            tag = "\u06e5\u06e8\u06e1";
        }
        return tag;
    }

    /**
     * Reads the first pointer's X coordinate, which is equivalent to getX(0). A common level of
     * exactly 0 yields 0.0f.
     */
    public static float getMotionX(Object obj) {
        float motionX = 0.0f;
        if (LauncherCommonUtils.getCommonLevel() > 0) {
            motionX = ((MotionEvent) obj).getX();
        }
        return motionX;
    }

    /**
     * Converts a scroll offset to a Y transform through the free-form algorithm whenever the
     * compat level is zero or above.
     */
    public static float getTransformYForScroll(Object obj, float scroll) {
        float transformY = 0.0f;
        if (getCompatLevel() >= 0) {
            transformY = ((TaskStackViewsAlgorithmFreeForm) obj).getTaskViewTransformYForScrollOffset(scroll);
        }
        return transformY;
    }

    public static String getShadowTag() {
        String tag = null;
        if (getCompatLevel() > 0) {
            tag = "\u06e2\u06e3\u06e7";
        }
        return tag;
    }

    /**
     * Switches window blur pass-through on the view only when the runtime check is negative.
     */
    public static void setWindowBlurEnabled(Object obj, boolean enabled) {

        if (HotseatFeatureGate.runtimeCheck() < 0) {
            BlurUtilities.setPassWindowBlurEnable((View) obj, enabled);
        } else {

        }
    }

    /**
     * Returns a system property name in the read-only ro. namespace, but only when the common
     * level is strictly positive. Callers look the property up themselves.
     */
    public static String getNotchProperty() {
        String notch = null;
        if (LauncherCommonUtils.getCommonLevel() <= 0) {

        } else {
            notch = "ro.miui.notch";
        }
        return notch;
    }

    public static String getCardTag() {
        String tag = null;
        if (HotseatFeatureGate.runtimeCheck() < 0) {
            tag = "\u06df\u06e7\u06e7";
        }
        return tag;
    }

    public static String getBadgeTag() {
        String tag = null;
        if (LauncherCommonUtils.getCommonLevel() < 0) {

        } else {
            tag = "\u06e5\u06e5\u06e4";
        }
        return tag;
    }

    /**
     * The 0 fallback equals MotionEvent.ACTION_DOWN, so a closed recents gate makes every event
     * look like a down event to the caller.
     */
    public static int getMaskedAction(Object obj) {
        int maskedAction = 0;
        if (RecentsFeatureGate.getGateLevel() > 0) {
            maskedAction = ((MotionEvent) obj).getActionMasked();
        }
        return maskedAction;
    }

    public static String getGridTag() {
        String tag = null;
        if (getCompatLevel() < 0) {

        } else {
            tag = "\u06e7\u06e5\u06e8";
        }
        return tag;
    }

    /**
     * Returns the LauncherActivityInfo's ApplicationInfo whenever the compat level is zero or
     * above.
     */
    public static ApplicationInfo getApplicationInfo2(Object obj) {
        ApplicationInfo applicationInfo = null;
        if (getCompatLevel() >= 0) {
            applicationInfo = ((LauncherActivityInfo)obj).getApplicationInfo();
        }
        return applicationInfo;
    }

    public static String getFolderTag() {
        String tag = null;
        if (HotseatFeatureGate.runtimeCheck() < 0) {
            tag = "\u06e1\u06e0\u06e6";
        }
        return tag;
    }

    /**
     * The 0 fallback is also the first valid task index, so callers cannot use it to detect that
     * the gate was closed.
     */
    public static int getTaskIndexById2(Object obj, int taskId) {
        int index = 0;
        if (getCompatLevel() >= 0) {
            index = ((RecentsView)obj).getTaskIndexById(taskId);
        }
        return index;
    }

    /**
     * Returns the prefix with its trailing colon whenever the recents gate is zero or above.
     */
    public static String getResetAnimationPrefix() {
        String prefix = null;
        if (RecentsFeatureGate.getGateLevel() < 0) {

        } else {
            prefix = "resetAnimation:";
        }
        return prefix;
    }

    /**
     * Reads the activityInfo field of a ResolveInfo. That field is null when the resolve result
     * describes something other than an activity.
     */
    public static ActivityInfo getActivityInfoOf(Object obj) {
        ActivityInfo activityInfo = null;
        if (HotseatFeatureGate.runtimeCheck() >= 0) {

        } else {
            activityInfo = ((ResolveInfo) obj).activityInfo;
        }
        return activityInfo;
    }

    /**
     * Asks the transform whether the view's current rect differs from it. The answer is false
     * whenever the compat level is negative.
     */
    public static boolean hasRectChanged(Object obj, Object task) {
        boolean changed = false;
        if (getCompatLevel() < 0) {

        } else {
            changed = ((TaskViewTransform) obj).hasRectChangedFrom((View) task);
        }
        return changed;
    }

    public static String getHeaderTag() {
        String tag = null;
        if (getCompatLevel() < 0) {

        } else {
            tag = "\u06e7\u06e3\u06e4";
        }
        return tag;
    }

    public static String getSortTag() {
        String tag = null;
        if (HotseatFeatureGate.runtimeCheck() < 0) {
            tag = "\u06e5\u06e1\u06e3";
        }
        return tag;
    }

    /**
     * Casts both arguments to String and defers to Utilities.isQuickCleanupShortcut, but only when
     * the recents gate is strictly positive.
     */
    public static boolean isQuickCleanupShortcut(Object obj, Object categoryName) {
        boolean shortcut = false;
        if (RecentsFeatureGate.getGateLevel() <= 0) {

        } else {
            shortcut = Utilities.isQuickCleanupShortcut((String) obj, (String) categoryName);
        }
        return shortcut;
    }

    /**
     * Activity.getSystemService(Class) returns null for a class that is not a supported system
     * service, so null is possible even when the gate passes.
     */
    public static Object getSystemServiceOf(Object obj, Object serviceClass) {
        Object systemService = null;
        if (RecentsFeatureGate.getGateLevel() <= 0) {

        } else {
            systemService = ((Activity) obj).getSystemService((Class) serviceClass);
        }
        return systemService;
    }

    public static String getMenuTag() {
        String tag = null;
        if (getCompatLevel() > 0) {
            tag = "\u06e6\u06e0\u06e5";
        }
        return tag;
    }

    /**
     * Looks up an entry by name. ZipFile.getEntry returns null when no such entry exists and
     * throws IllegalStateException if the file is already closed.
     */
    public static ZipEntry getZipEntry(Object obj, Object entryName) {
        ZipEntry entry = null;
        if (HotseatFeatureGate.runtimeCheck() > 0) {

        } else {
            entry = ((ZipFile) obj).getEntry((String) entryName);
        }
        return entry;
    }

    // Level value derived from the recents feature flag lookup.
    public static int getCompatLevel() {
        // The constant has its sign bit clear, so the result is negative only when lookupFlag
        // returns a negative value. Example: a lookup of 0x1abdcd gives 0, and a lookup of 0 gives
        // 0x1abdcd, which is positive.
        return 0x1abdcd ^ RecentsFeatureGate.lookupFlag((Object) "\u06e5\u06e2\u06e4");
    }

    /**
     * Runs the cling's security touch filter on the event only when the recents gate is strictly
     * positive. Otherwise false is returned.
     */
    public static boolean onFilterTouch(Object obj, Object ev) {
        boolean onFilterTouch = false;
        if (RecentsFeatureGate.getGateLevel() <= 0) {

        } else {
            onFilterTouch = ((FolderCling)obj).onFilterTouchEventForSecurity((MotionEvent) ev);
        }
        return onFilterTouch;
    }

    /**
     * Copies all four coordinates from the second RectF into the first, leaving the source
     * unchanged.
     */
    public static void setRectF(Object obj, Object rectF) {
        if (getCompatLevel() < 0) {

        } else {
            ((RectF) obj).set((RectF) rectF);
        }
    }

    /**
     * Overwrites both coordinates of the Point only when the runtime check is 0 or negative.
     */
    public static void setPointXY(Object obj, int x, int y) {
        if (HotseatFeatureGate.runtimeCheck() > 0) {

        } else {
            ((Point) obj).set(x, y);
        }
    }

    /**
     * ArrayList.addAll returns false for an empty collection, the same value the closed gate
     * returns.
     */
    public static boolean addAllToList(Object obj, Object taskCalls) {
        boolean addAll = false;
        if (LauncherCommonUtils.getCommonLevel() <= 0) {

        } else {
            addAll = ((ArrayList) obj).addAll((Collection) taskCalls);
        }
        return addAll;
    }

    /**
     * Feeds the event into the velocity tracker. Skipping this, when the recents gate is negative,
     * leaves later velocity computations without that sample.
     */
    public static void addMovement2(Object obj, Object ev) {
        if (RecentsFeatureGate.getGateLevel() < 0) {

        } else {
            ((VelocityTracker) obj).addMovement((MotionEvent) ev);
        }
    }


    public static String getPanelTag() {
        String tag = null;
        if (LauncherCommonUtils.getCommonLevel() > 0) {
            tag = "\u06e7\u06e6\u06e8";
        }
        return tag;
    }

    public static String getHomeTag() {
        String tag = null;
        if (HotseatFeatureGate.runtimeCheck() <= 0) {
            tag = "\u06e4\u06e5\u06e7";
        }
        return tag;
    }

    public static String getLayerTag() {
        String tag = null;
        if (LauncherCommonUtils.getCommonLevel() > 0) {
            tag = "\u06e0\u06e2\u06e0";
        }
        return tag;
    }

    public static String getDragTag() {
        String tag = null;
        if (getCompatLevel() >= 0) {
            tag = "\u06e3\u06e6\u06e8";
        }
        return tag;
    }

    public static String getScrollTag() {
        String tag = null;
        if (RecentsFeatureGate.getGateLevel() > 0) {
            tag = "\u06e3\u06e2\u06e2";
        }
        return tag;
    }

    public static String getTitleTag() {
        String tag = null;
        if (HotseatFeatureGate.runtimeCheck() <= 0) {
            tag = "\u06e6\u06e1\u06e5";
        }
        return tag;
    }

    public static String getIconTag() {
        String tag = null;
        if (HotseatFeatureGate.runtimeCheck() <= 0) {
            tag = "\u06e7\u06e8\u06e7";
        }
        return tag;
    }

    public static String getPageTag() {
        String tag = null;
        if (RecentsFeatureGate.getGateLevel() < 0) {

        } else {
            tag = "\u06df\u06e3\u06e3";
        }
        return tag;
    }

    public static boolean isShowingMenu2(Object obj) {
        boolean showingMenu = false;
        if (getCompatLevel() < 0) {

        } else {
            showingMenu = ((TaskStackView)obj).isShowingMenu();
        }
        return showingMenu;
    }

    /**
     * Delegates to FolderCling.getFolderPaddingBottom only when the common level is strictly
     * positive. The 0 fallback means no padding.
     */
    public static int getFolderPaddingBottom2(Object obj, boolean flag) {
        int paddingBottom = 0;
        if (LauncherCommonUtils.getCommonLevel() <= 0) {

        } else {
            paddingBottom = ((FolderCling)obj).getFolderPaddingBottom(flag);
        }
        return paddingBottom;
    }

    /**
     * This constant is shorter than the other tag constants in this class.
     */
    public static String getSpacingTag() {
        String tag = null;
        if (RecentsFeatureGate.getGateLevel() < 0) {

        } else {
            tag = "\u06e3\u06df";
        }
        return tag;
    }

    public static String getCloseTag() {
        String tag = null;
        if (RecentsFeatureGate.getGateLevel() <= 0) {

        } else {
            tag = "\u06e6\u06e5\u06e7";
        }
        return tag;
    }

    public static String getBackTag() {
        String tag = null;
        if (HotseatFeatureGate.runtimeCheck() <= 0) {
            tag = "\u06e5\u06e0\u06e1";
        }
        return tag;
    }

    /**
     * Returns 0.0f when the recents gate is not positive. A caller that multiplies sizes by this
     * result would shrink them to nothing.
     */
    public static float getRunningTaskScale(Object obj, float scroll) {
        float scale = 0.0f;
        if (RecentsFeatureGate.getGateLevel() <= 0) {

        } else {
            scale = ((TaskStackViewsAlgorithmFreeForm)obj).getRunningTaskViewScaleWithScroll(scroll);
        }
        return scale;
    }

    public static String getLoadTag() {
        String tag = null;
        if (LauncherCommonUtils.getCommonLevel() <= 0) {

        } else {
            tag = "\u06e8\u06df\u06e3";
        }
        return tag;
    }

    /**
     * Same pointer-index rule as getMotionXAt. Here the gate is the compat level, and only a
     * negative level yields 0.0f.
     */
    public static float getMotionYAt(Object obj, int pointerIndex) {
        float motionY = 0.0f;
        if (getCompatLevel() < 0) {

        } else {
            motionY = ((MotionEvent) obj).getY(pointerIndex);
        }
        return motionY;
    }

    /**
     * The 0 fallback is fully transparent black as an ARGB int, returned when the common level is
     * 0 or negative.
     */
    public static int getMonochromeColor() {
        int color = 0;
        if (LauncherCommonUtils.getCommonLevel() <= 0) {

        } else {
            color = MonochromeUtils.getColor();
        }
        return color;
    }

    public static String getPreviewTag() {
        String tag = null;
        if (RecentsFeatureGate.getGateLevel() <= 0) {

        } else {
            tag = "\u06e7\u06e4\u06e2";
        }
        return tag;
    }

    /**
     * Returns its constant whenever the recents gate is zero or above, and null only when that
     * gate is negative.
     */
    public static String getSnapTag() {
        String tag = null;
        if (RecentsFeatureGate.getGateLevel() < 0) {

        } else {
            tag = "\u06df\u06e3\u06e2";
        }
        return tag;
    }

}
