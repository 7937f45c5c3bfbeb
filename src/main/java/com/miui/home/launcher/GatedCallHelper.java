/*
 * Wraps Android, launcher, folder, hotseat and recents calls as static pass-throughs, each guarded
 * by one integer check: RecentsSettingsGate.gateCheck(), HotseatsGate.runtimeCheck(),
 * LauncherCommonUtils.gateCheck() or getCompatLevel(). Every method reads its check again on each
 * call and compares it with zero using >, >=, < or <=, so one check value can open some methods
 * and close others. Receivers arrive as Object and are cast only inside the passing branch, so a
 * wrong type throws ClassCastException only when the gate opens. The class has no fields, so no
 * state is shared and no call order is needed.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.ArraySet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.preference.XMiuiSeekBarPreference;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.dockView.HotseatBackgroundPreview;
import com.miui.home.folder.FolderIcon;
import com.miui.home.folder.FolderIcon1x2_3;
import com.miui.home.folder.FolderIcon1x2_3$$ExternalSyntheticLambda0;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.hotseats.HotseatsGate;
import com.miui.home.recents.cts.CircleToSearchHelper;
import com.miui.home.recents.settings.RecentsSettingsGate;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewTransform;
import com.solrovex.center.SmaliDedicatedSettingManager3;
import com.solrovex.center.TaskStackViewsAlgorithmFreeForm;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.w3c.dom.Document;

// Static wrappers that perform each call only when an int gate check passes,
// otherwise returning null, false or zero.
public class GatedCallHelper {
    /**
     * Returns a fixed string constant only when the recents settings check is strictly positive; a
     * zero or negative result yields null, so callers must handle null.
     */
    public static String getGatedTextA() {
        return RecentsSettingsGate.gateCheck() > 0 ? "\u06e4\u06e0\u06e6" : null;
    }

    public static String getGatedTextB() {
        // Uses the opposite sense to the strictly positive checks: a hotseat result of 0 gives the
        // constant, while 1 gives null.
        return HotseatsGate.runtimeCheck() <= 0 ? "\u06e8\u06e1\u06e0" : null;
    }

    public static String getSimpleClassName(Object obj) {
        // When the check is zero or above, the argument must be a Class; any other type throws
        // ClassCastException, and a null argument throws NullPointerException at getSimpleName.
        return RecentsSettingsGate.gateCheck() >= 0 ? ((Class) obj).getSimpleName() : null;
    }

    public static String getSmallPrefix() {
        // Yields the literal prefix small_ when getCompatLevel() is zero or more, and null
        // otherwise.
        return getCompatLevel() >= 0 ? "small_" : null;
    }
    public static float[] getCornerRadii(Object obj) {
        // A null result can come from either branch, so it does not by itself show that the gate
        // was closed.
        return LauncherCommonUtils.gateCheck() >= 0 ? ((GradientDrawable) obj).getCornerRadii() : null;
    }
    public static CharSequence loadApplicationLabel(Object obj, Object obj2) {
        // obj must be an ApplicationInfo and obj2 the PackageManager that loads its label; a
        // compat level of exactly 0 returns null here even though getSmallPrefix accepts 0.
        return getCompatLevel() > 0 ? ((ApplicationInfo) obj).loadLabel((PackageManager) obj2) : null;
    }

    public static void cancelViewAnimator(Object obj) {
        // When the hotseat check is positive, nothing is cancelled and the animation keeps
        // running.
        if (HotseatsGate.runtimeCheck() <= 0) {
            ((ViewPropertyAnimator) obj).cancel();
        }
    }

    public static boolean getIgnoreTranslationWhenFindTouchView(Object obj) {
        // The closed-gate false reads the same as a TaskView that does not ignore translation.
        return LauncherCommonUtils.gateCheck() > 0 ? ((TaskView) obj).getIgnoreTranslationWhenFindTouchView() : false;
    }

    public static void closeTypedArray(Object obj) {
        // When the recents check is not positive the array is left as it is, and the void return
        // gives no sign of which branch ran.
        if (RecentsSettingsGate.gateCheck() > 0) {
            ((TypedArray) obj).close();
        }
    }

    public static String getViewString() {
        return LauncherCommonUtils.gateCheck() > 0 ? "view" : null;
    }

    public static Looper getMainLooper() {
        // Gives the process main Looper at a hotseat result of 0 or below and null above, so a
        // Handler built from the result needs a null check.
        return HotseatsGate.runtimeCheck() <= 0 ? Looper.getMainLooper() : null;
    }

    public static TaskView getFrontMostTaskView2(Object obj, boolean z) {
        // Uses strict < 0, so a hotseat result of exactly 0 returns null here, unlike the <= 0
        // methods such as getMainLooper; z is passed to getFrontMostTaskView unchanged.
        return HotseatsGate.runtimeCheck() < 0 ? ((TaskStackView) obj).getFrontMostTaskView(z) : null;
    }

    public static float absValue(float f) {
        // With the gate open, -3.5f gives 3.5f; with it closed, any input gives 0.0f, so a result
        // of 0.0f cannot be told apart from an input of 0.
        return LauncherCommonUtils.gateCheck() > 0 ? Math.abs(f) : 0.0f;
    }

    public static String getFolderPickerDarkModeMethodName() {
        return LauncherCommonUtils.gateCheck() >= 0 ? "setFolderPickerDarkModeColor" : null;
    }

    public static FolderIcon1x2_3 getLambdaFolderIcon(Object obj) {
        // Reads the f$0 field held by the lambda object; the argument must be that lambda type
        // whenever the check is non-negative.
        return RecentsSettingsGate.gateCheck() >= 0 ? ((FolderIcon1x2_3$$ExternalSyntheticLambda0) obj).f$0 : null;
    }

    public static Optional mapOptional(Object obj, Object obj2) {
        // obj2 is used as the Function for Optional.map; a closed gate gives a null reference
        // rather than Optional.empty(), so chained calls on the result would throw
        // NullPointerException.
        return getCompatLevel() >= 0 ? ((Optional) obj).map((Function) obj2) : null;
    }

    public static void setDrawableColorFilter(Object obj, int i, Object obj2) {
        // Applies colour i with the given PorterDuff mode only when the compat level is above
        // zero.
        if (getCompatLevel() > 0) {
            ((Drawable) obj).setColorFilter(i, (PorterDuff.Mode) obj2);
        }
    }

    public static View findHotseatPreviewView(Object obj, int i) {
        // Looks up view id i under the hotseat background preview; null means either a closed gate
        // or no matching view.
        return RecentsSettingsGate.gateCheck() > 0 ? ((HotseatBackgroundPreview) obj).findViewById(i) : null;
    }

    public static void setTextViewAlignment(Object obj, int i) {
        if (RecentsSettingsGate.gateCheck() > 0) {
            ((TextView) obj).setTextAlignment(i);
        }
    }

    public static String getGatedTextC() {
        return HotseatsGate.runtimeCheck() < 0 ? "\u06e6\u06e7" : null;
    }

    public static void setCanvasBitmap(Object obj, Object obj2) {
        // With the gate closed, the canvas keeps whatever drawing target it had before.
        if (LauncherCommonUtils.gateCheck() > 0) {
            ((Canvas) obj).setBitmap((Bitmap) obj2);
        }
    }

    public static org.w3c.dom.Element getDocumentRootElement(Object obj) {
        // obj must be a DOM Document; its root element is returned for a non-negative recents
        // check.
        return RecentsSettingsGate.gateCheck() >= 0 ? ((Document) obj).getDocumentElement() : null;
    }

    public static String getModDevicePropertyKey() {
        // The system property key is returned only when the hotseat check is below zero.
        return HotseatsGate.runtimeCheck() < 0 ? "ro.product.mod_device" : null;
    }

    public static String getGatedTextD() {
        return getCompatLevel() >= 0 ? "\u06e5\u06e8\u06e8" : null;
    }

    public static String getGatedTextE() {
        return HotseatsGate.runtimeCheck() < 0 ? "\u06e2\u06e1\u06e0" : null;
    }

    public static void setViewLayoutDirection(Object obj, int i) {
        if (getCompatLevel() > 0) {
            ((View) obj).setLayoutDirection(i);
        }
    }

    public static String getGatedTextF() {
        return RecentsSettingsGate.gateCheck() >= 0 ? "\u06e6\u06e8\u06e3" : null;
    }

    public static String getHotseatsLockAnimLogMessage() {
        return LauncherCommonUtils.gateCheck() > 0 ? "updateHotSeatsLockAnim , prepare hotseats view lock animation !" : null;
    }

    public static String getGatedTextG() {
        return RecentsSettingsGate.gateCheck() > 0 ? "\u06e0\u06e6\u06e0" : null;
    }

    public static boolean addToArraySet(Object obj, Object obj2) {
        // Returns the result of ArraySet.add, which is true when obj2 was newly added; false
        // covers both a duplicate element and a closed gate.
        return RecentsSettingsGate.gateCheck() > 0 ? ((ArraySet) obj).add(obj2) : false;
    }

    public static void addIntentFilterCategory(Object obj, Object obj2) {
        if (RecentsSettingsGate.gateCheck() > 0) {
            ((IntentFilter) obj).addCategory((String) obj2);
        }
    }

    public static int roundToInt(float f) {
        // Math.round rounds halves upward, so 2.5f gives 3 and -2.5f gives -2; a closed gate gives
        // 0.
        return LauncherCommonUtils.gateCheck() >= 0 ? Math.round(f) : 0;
    }

    public static String getGatedTextH() {
        return HotseatsGate.runtimeCheck() <= 0 ? "\u06e4\u06e3\u06e8" : null;
    }

    public static int getSplineCameraDistanceIndex() {
        // Reads the static field at call time, so later writes to it are seen by the next call.
        return HotseatsGate.runtimeCheck() < 0 ? TaskStackViewsAlgorithmFreeForm.mSplineForCameraDistance_Index : 0;
    }

    public static void fillFreeFormTaskViewProperties(Object obj, Object obj2) {
        // obj must be a TaskViewTransform and obj2 the TaskView passed to its
        // fillFreeFormTaskViewPropertiesInTaskViewTransform_New.
        if (getCompatLevel() > 0) {
            ((TaskViewTransform) obj).fillFreeFormTaskViewPropertiesInTaskViewTransform_New((TaskView) obj2);
        }
    }

    public static String getGatedTextI() {
        return getCompatLevel() >= 0 ? "\u06df\u06e5\u06e1" : null;
    }

    public static boolean isMiui13() {
        // Mirrors HyperOsVersionUtils.IS_MIUI_13 at a hotseat result of 0 or below, and gives
        // false above that whatever the flag holds.
        return HotseatsGate.runtimeCheck() <= 0 ? HyperOsVersionUtils.IS_MIUI_13 : false;
    }

    public static String getGatedTextJ() {
        return RecentsSettingsGate.gateCheck() > 0 ? "\u06e7\u06e4\u06e4" : null;
    }

    public static String getGatedTextK() {
        return getCompatLevel() >= 0 ? "\u06e8" : null;
    }
    public static void setAnimatorFloatValues(Object obj, Object obj2) {
        // obj2 must be a float[], which is passed as the varargs array of setFloatValues.
        if (HotseatsGate.runtimeCheck() <= 0) {
            ((ValueAnimator) obj).setFloatValues((float[]) obj2);
        }
    }

    public static void addPathCubicTo(Object obj, float f, float f2, float f3, float f4, float f5, float f6) {
        // Adds a cubic Bezier from the path's current point, with control points (f, f2) and (f3,
        // f4), ending at (f5, f6).
        if (getCompatLevel() > 0) {
            ((Path) obj).cubicTo(f, f2, f3, f4, f5, f6);
        }
    }

    public static String getGatedTextL() {
        return HotseatsGate.runtimeCheck() < 0 ? "\u06e5\u06e0\u06e5" : null;
    }

    public static String getThorLabel() {
        return LauncherCommonUtils.gateCheck() >= 0 ? "thor" : null;
    }

    public static int argbColor(int i, int i2, int i3, int i4) {
        // Packs alpha i and red, green and blue i2 to i4 into one int, so argb(255, 255, 0, 0) is
        // 0xFFFF0000; the closed-gate 0 equals fully transparent black.
        return HotseatsGate.runtimeCheck() < 0 ? Color.argb(i, i2, i3, i4) : 0;
    }

    public static String getGatedTextM() {
        return RecentsSettingsGate.gateCheck() > 0 ? "\u06e3\u06e1\u06e0" : null;
    }

    public static String getGatedTextN() {
        return RecentsSettingsGate.gateCheck() >= 0 ? "\u06e5\u06e5\u06df" : null;
    }

    public static String getGatedTextO() {
        return RecentsSettingsGate.gateCheck() >= 0 ? "\u06e7\u06e7\u06e6" : null;
    }

    public static float getRectExactCenterX(Object obj) {
        // exactCenterX is (left + right) * 0.5f, so a Rect from 10 to 21 gives 15.5f; a closed
        // gate gives 0.0f.
        return LauncherCommonUtils.gateCheck() > 0 ? ((Rect) obj).exactCenterX() : 0.0f;
    }

    public static String getGatedTextP() {
        return LauncherCommonUtils.gateCheck() > 0 ? "\u06e1\u06e6\u06e6" : null;
    }

    public static String getGatedTextQ() {
        return HotseatsGate.runtimeCheck() <= 0 ? "\u06e6\u06e7\u06e3" : null;
    }

    public static int getSplineScaleIndex() {
        return HotseatsGate.runtimeCheck() <= 0 ? TaskStackViewsAlgorithmFreeForm.mSplineForScale_Index : 0;
    }

    public static void runRunnable(Object obj) {
        // Runs the task synchronously on the caller's thread; when the hotseat check is positive,
        // the Runnable is dropped without running.
        if (HotseatsGate.runtimeCheck() <= 0) {
            ((Runnable) obj).run();
        }
    }

    public static void clearPackagePreferredActivities2(Object obj, Object obj2) {
        // obj2 is the package name whose preferred activities are cleared.
        if (RecentsSettingsGate.gateCheck() > 0) {
            ((PackageManager) obj).clearPackagePreferredActivities((String) obj2);
        }
    }

    public static boolean getDrawablePadding(Object obj, Object obj2) {
        // Fills obj2 with the drawable's padding and returns getPadding's result; on a closed gate
        // the Rect is untouched and false is returned.
        return HotseatsGate.runtimeCheck() <= 0 ? ((Drawable) obj).getPadding((Rect) obj2) : false;
    }

    public static boolean isSupportCircleToSearch(Object obj, long j) {
        // Passes the Context and the long straight to isSupportInvokeCircleToSearch when the
        // recents check is positive.
        return RecentsSettingsGate.gateCheck() > 0 ? CircleToSearchHelper.isSupportInvokeCircleToSearch((Context) obj, j) : false;
    }

    public static String getGatedTextR() {
        return getCompatLevel() > 0 ? "\u06e5\u06e1\u06e2" : null;
    }

    public static String getGatedTextS() {
        return LauncherCommonUtils.gateCheck() > 0 ? "\u06e1\u06df\u06e0" : null;
    }

    public static String getGatedTextT() {
        return getCompatLevel() >= 0 ? "\u06e3\u06e5\u06e8" : null;
    }

    public static void setTextViewScaleX(Object obj, float f) {
        // setScaleX is the View-level horizontal scale transform, not a text-size setting.
        if (HotseatsGate.runtimeCheck() <= 0) {
            ((TextView) obj).setScaleX(f);
        }
    }

    public static String getGatedTextU() {
        return getCompatLevel() > 0 ? "\u06df\u06e3\u06e1" : null;
    }

    public static String getGatedTextV() {
        return HotseatsGate.runtimeCheck() <= 0 ? "\u06e6\u06e2\u06e0" : null;
    }

    public static int getSplineTextAlphaIndex() {
        return HotseatsGate.runtimeCheck() < 0 ? TaskStackViewsAlgorithmFreeForm.mSplineForTextAlpha_Index : 0;
    }

    public static String getGatedTextW() {
        return getCompatLevel() >= 0 ? "\u06e3\u06e4\u06e1" : null;
    }

    public static Bundle getGlobalSearchLaunchOptions(Object obj, int i, int i2) {
        // Builds the launch-options Bundle from the Context and both ints through Utilities; a
        // negative compat level gives null.
        return getCompatLevel() >= 0 ? Utilities.getGlobalSearchActivityLaunchOptionsAsBundle((Context) obj, i, i2) : null;
    }

    public static TaskView getTaskViewAt2(Object obj, int i) {
        // Only a compat level above zero reaches RecentsView.getTaskViewAt with index i.
        return getCompatLevel() > 0 ? ((RecentsView) obj).getTaskViewAt(i) : null;
    }

    public static String getGatedTextX() {
        return LauncherCommonUtils.gateCheck() >= 0 ? "\u06e3\u06e0\u06e7" : null;
    }

    public static String[] getSplineDataStrings() {
        // Returns the shared static array reference itself, so writes through the result change it
        // for every reader.
        return HotseatsGate.runtimeCheck() < 0 ? SmaliDedicatedSettingManager3.mSplineDataInString : null;
    }

    public static String getGatedTextY() {
        return LauncherCommonUtils.gateCheck() >= 0 ? "\u06e8\u06e7" : null;
    }

    public static int getGreenChannel(int i) {
        // Extracts bits 8 to 15 of the colour, so Color.green(0xFF336699) is 0x66, which is 102.
        return LauncherCommonUtils.gateCheck() > 0 ? Color.green(i) : 0;
    }

    public static Intent setIntentFlags(Object obj, int i) {
        // setFlags replaces all existing flags with i and returns the same Intent, so the result
        // can be chained while the gate is open.
        return getCompatLevel() >= 0 ? ((Intent) obj).setFlags(i) : null;
    }

    public static int getSeekBarMin(Object obj) {
        return HotseatsGate.runtimeCheck() < 0 ? ((XMiuiSeekBarPreference) obj).mMin : 0;
    }

    public static Stream filterStream(Object obj, Object obj2) {
        // Returns a lazy filtered Stream that does nothing until a terminal operation; a closed
        // gate yields null, not an empty stream.
        return LauncherCommonUtils.gateCheck() >= 0 ? ((Stream) obj).filter((Predicate) obj2) : null;
    }

    public static void finishFolderPendingAll(Object obj) {
        if (LauncherCommonUtils.gateCheck() > 0) {
            ((FolderIcon) obj).finishPendingAll();
        }
    }

    public static String getGatedTextZ() {
        return RecentsSettingsGate.gateCheck() >= 0 ? "\u06e2\u06e0\u06e2" : null;
    }

    public static void setImageViewAlpha(Object obj, int i) {
        // The alpha runs from 0 (transparent) to 255 (opaque).
        if (getCompatLevel() > 0) {
            ((ImageView) obj).setImageAlpha(i);
        }
    }

    public static int findPointerIndex(Object obj, int i) {
        // findPointerIndex gives -1 when id i is absent, and the closed-gate 0 cannot be told
        // apart from a real first index.
        return RecentsSettingsGate.gateCheck() > 0 ? ((MotionEvent) obj).findPointerIndex(i) : 0;
    }

    public static int getSplineAlphaIndex() {
        return LauncherCommonUtils.gateCheck() > 0 ? TaskStackViewsAlgorithmFreeForm.mSplineForAlpha_Index : 0;
    }

    public static void setViewOutlineProvider(Object obj, Object obj2) {
        if (getCompatLevel() > 0) {
            ((View) obj).setOutlineProvider((ViewOutlineProvider) obj2);
        }
    }

    public static Class getBooleanClass() {
        // Returns the primitive boolean type token, not Boolean.class.
        return HotseatsGate.runtimeCheck() < 0 ? boolean.class : null;
    }

    public static boolean isUseNoRecentsBlurAnimation() {
        return LauncherCommonUtils.gateCheck() > 0 ? BlurUtils.isUseNoRecentsBlurAnimation() : false;
    }

    public static void setMotionEventLocation(Object obj, float f, float f2) {
        // Moves the event to (f, f2) in place, so the caller's MotionEvent is changed.
        if (RecentsSettingsGate.gateCheck() > 0) {
            ((MotionEvent) obj).setLocation(f, f2);
        }
    }

    public static String getGatedTextAA() {
        return HotseatsGate.runtimeCheck() < 0 ? "\u06e7\u06df\u06e5" : null;
    }

    public static String getGatedTextAB() {
        return HotseatsGate.runtimeCheck() < 0 ? "\u06e3\u06e6" : null;
    }

    public static String getGatedTextAC() {
        return LauncherCommonUtils.gateCheck() >= 0 ? "\u06e8\u06e7\u06e2" : null;
    }

    public static String getAppFinderSearchPanelLogMessage() {
        return getCompatLevel() > 0 ? "search panel returned for appfinder enable" : null;
    }

    public static int getPointerCount2(Object obj) {
        // Uses strict < 0, so a hotseat result of 0 reports a count of 0 even for an event that
        // has pointers.
        return HotseatsGate.runtimeCheck() < 0 ? ((MotionEvent) obj).getPointerCount() : 0;
    }

    public static boolean postRunnable(Object obj, Object obj2) {
        // Returns the result of View.post; false can also mean the gate rejected the call and the
        // Runnable was never queued.
        return RecentsSettingsGate.gateCheck() >= 0 ? ((View) obj).post((Runnable) obj2) : false;
    }
}
