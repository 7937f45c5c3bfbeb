/*
 * Each public method reads one of four level values (HotseatsCheck.runtimeCheck(),
 * LauncherCommonUtils.getLauncherCommonLevel(), RecentsSettingsCheck.getRecentsSettingsLevel() or
 * getCompatLevel()) and compares it with zero. Only when that comparison holds does the method do
 * its single action: cast its Object arguments and call one method, read one field, or return a
 * constant. When the comparison fails, the method returns null, false, 0, 0L or 0.0f, or does
 * nothing, so a caller cannot tell a failed gate from a real null or zero result. The class has no
 * fields, so calls share no state. Some helpers chain: getTranslationZProperty can feed
 * createFloatPropertyValuesHolder, whose holders, gathered into an array, feed
 * createObjectAnimator.
 */
package com.miui.home.launcher;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.preference.XMiuiSeekBarPreference;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.folder.FolderCling;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.FolderSheet;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsCheck;
import com.miui.home.recents.settings.RecentsSettingsCheck;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewTransform;
import com.solrovex.center.FreeFormTaskView;
import com.solrovex.center.SeekBarPreference_New;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// Static helpers that cast their arguments and forward calls behind runtime level checks,
// and return fixed strings.
public class LauncherStaticBridge {
    /**
     * Returns a system property name only when runtimeCheck() is strictly negative, so a result of
     * exactly 0 already gives null, unlike the helpers below that use <= 0.
     */
    public static String getUiVersionCodeKey() {
        return HotseatsCheck.runtimeCheck() < 0 ? "ro.miui.ui.version.code" : null;
    }

    /**
     * The && short-circuits, so when getCompatLevel() is 0 or less the cast never runs, and a null
     * or non-preference argument gives false instead of throwing.
     */
    public static boolean isSeekBarValueShown(Object obj) {
        return getCompatLevel() > 0 && ((XMiuiSeekBarPreference) obj).mShowSeekBarValue;
    }

    /**
     * The returned constant is opaque and is meant to be compared only for equality; callers must
     * check for null, which comes back when the common level is negative.
     */
    public static String getSettingKeyOne() {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? "\u06e8\u06e8\u06e4" : null;
    }

    /**
     * obj is the animation target and obj2 must be a PropertyValuesHolder[] (for example, holders
     * from createFloatPropertyValuesHolder), or the cast throws ClassCastException. The animator
     * is returned without being started.
     */
    public static ObjectAnimator createObjectAnimator(Object obj, Object obj2) {
        return HotseatsCheck.runtimeCheck() < 0 ? ObjectAnimator.ofPropertyValuesHolder(obj, (PropertyValuesHolder[]) obj2) : null;
    }

    public static String getLauncherTagTwo() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? "\u06e1\u06e2" : null;
    }

    /**
     * Gives false when the common level is 0 or less, whatever BlurUtilities would report, because
     * the support query runs only after the gate passes.
     */
    public static boolean shouldUseThreeLayerBlur() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 && BlurUtilities.isThreeLayerBlurSupported();
    }

    public static String getTagOne() {
        return HotseatsCheck.runtimeCheck() < 0 ? "\u06e8\u06e1\u06e6" : null;
    }

    public static String getTagFour() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() > 0 ? "\u06e5\u06e4\u06e2" : null;
    }

    /**
     * Same kind of constant as getTagFour, but the gate is >= 0: a recents level of exactly 0
     * returns a string here and null from getTagFour.
     */
    public static String getTagTwo() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() >= 0 ? "\u06e5\u06e3\u06e2" : null;
    }

    /**
     * Shares its >= 0 gate with copyAllocationToBitmap, so for a given common level both run or
     * both are skipped.
     */
    public static Allocation createAllocationFromBitmap(Object obj, Object obj2) {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? Allocation.createFromBitmap((RenderScript) obj, (Bitmap) obj2) : null;
    }

    /**
     * Reloads for a runtimeCheck() of 0 as well as for negative values; otherwise the recents
     * stack is left as it is.
     */
    public static void reloadRecentsStack(Object obj) {
        if (HotseatsCheck.runtimeCheck() <= 0) {
            ((RecentsView) obj).reloadStackView();
        }
    }

    public static String getSettingKeyTwo() {
        return getCompatLevel() > 0 ? "\u06e2\u06e7\u06e2" : null;
    }

    /**
     * obj must be a Property and obj2 a float[] of keyframe values; for example, {0f, 1f} animates
     * the property from 0 to 1.
     */
    public static PropertyValuesHolder createFloatPropertyValuesHolder(Object obj, Object obj2) {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? PropertyValuesHolder.ofFloat((Property) obj, (float[]) obj2) : null;
    }

    public static String getTagSixteen() {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? "\u06e8\u06e1\u06e5" : null;
    }

    /**
     * Returns log text; if a null return is concatenated into a message, it prints as "null".
     */
    public static String getBlurRatioLogMessage() {
        return getCompatLevel() > 0 ? "save blur ratio:" : null;
    }

    public static void setImageLayoutParams(Object obj, Object obj2) {
        if (getCompatLevel() > 0) {
            ((ImageView) obj).setLayoutParams((ViewGroup.LayoutParams) obj2);
        }
    }

    public static String getTagThree() {
        return HotseatsCheck.runtimeCheck() < 0 ? "\u06e3\u06e6\u06e5" : null;
    }

    /**
     * Returns only the property name, not its value, and still returns it at a recents level of 0.
     */
    public static String getBackgroundBlurSupportedProperty() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() >= 0 ? "persist.sys.background_blur_supported" : null;
    }

    public static String getSettingKeyThree() {
        // With the <= 0 gate, runtimeCheck() values of -1 and 0 return the constant and 1 returns
        // null.
        return HotseatsCheck.runtimeCheck() <= 0 ? "\u06e7\u06e2\u06e0" : null;
    }

    /**
     * value is expected to be one of the View.IMPORTANT_FOR_ACCESSIBILITY_* constants.
     */
    public static void setViewImportantForAccessibility(Object obj, int value) {
        if (RecentsSettingsCheck.getRecentsSettingsLevel() >= 0) {
            ((View) obj).setImportantForAccessibility(value);
        }
    }

    /**
     * The gate is strictly > 0, so at a recents level of exactly 0 the child keeps its focus.
     */
    public static void clearViewChildFocus(Object obj, Object obj2) {
        if (RecentsSettingsCheck.getRecentsSettingsLevel() > 0) {
            ((ViewGroup) obj).clearChildFocus((View) obj2);
        }
    }

    /**
     * Goes through the androidx ViewCompat wrapper; passing a null listener clears any listener
     * set earlier.
     */
    public static void setViewInsetsListener(Object obj, Object obj2) {
        if (getCompatLevel() >= 0) {
            ViewCompat.setOnApplyWindowInsetsListener((View) obj, (OnApplyWindowInsetsListener) obj2);
        }
    }

    public static void copyAllocationToBitmap(Object obj, Object obj2) {
        if (LauncherCommonUtils.getLauncherCommonLevel() >= 0) {
            ((Allocation) obj).copyTo((Bitmap) obj2);
        }
    }

    public static String getTagFive() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? "\u06e8\u06e2\u06e7" : null;
    }

    /**
     * alpha is expected to run from 0 (fully transparent) to 255 (opaque).
     */
    public static void setPaintAlpha(Object obj, int alpha) {
        if (HotseatsCheck.runtimeCheck() < 0) {
            ((Paint) obj).setAlpha(alpha);
        }
    }

    /**
     * Math.signum maps -2.5f to -1.0f, 3f to 1.0f, 0f to 0f and NaN to NaN. The gated fallback is
     * also 0.0f, so a zero result can mean either case.
     */
    public static float signOfValue(float abosuteShowScaleX) {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? Math.signum(abosuteShowScaleX) : 0.0f;
    }

    public static String getTagSix() {
        return HotseatsCheck.runtimeCheck() <= 0 ? "\u06e2\u06e2\u06e6" : null;
    }

    /**
     * Reads the provider's maxSpanX field directly, and returns 0 when the common level is
     * negative.
     */
    public static int getMaxSpanX(Object obj) {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? ((LauncherAppWidgetProviderInfo) obj).maxSpanX : 0;
    }

    public static String getTagSeven() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? "\u06e4\u06e6\u06e5" : null;
    }

    /**
     * An empty string means the Locale has no country, while null means getCompatLevel() was 0 or
     * less.
     */
    public static String getLocaleCountry(Object obj) {
        return getCompatLevel() > 0 ? ((Locale) obj).getCountry() : null;
    }

    public static String getTagEight() {
        return getCompatLevel() >= 0 ? "\u06e6\u06e4\u06df" : null;
    }

    public static String getTagNine() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? "\u06df\u06e0\u06df" : null;
    }

    public static void setTextViewLayoutParams(Object obj, Object obj2) {
        if (RecentsSettingsCheck.getRecentsSettingsLevel() > 0) {
            ((TextView) obj).setLayoutParams((ViewGroup.LayoutParams) obj2);
        }
    }

    public static String getTagTen() {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? "\u06e2\u06e7\u06e7" : null;
    }

    public static String getTagEleven() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() >= 0 ? "\u06e8\u06e6\u06e6" : null;
    }

    public static String getRegisterSwitchIconErrorMessage() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? "register switch icon observer exception" : null;
    }

    public static String getTagTwelve() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? "\u06e8\u06e2\u06e1" : null;
    }

    /**
     * Resources.getDrawable throws Resources.NotFoundException for an unknown id; obj2 is the
     * Theme and may be null.
     */
    public static Drawable getResourceDrawable(Object obj, int id, Object obj2) {
        return HotseatsCheck.runtimeCheck() <= 0 ? ((Resources) obj).getDrawable(id, (Resources.Theme) obj2) : null;
    }

    public static String getTagThirteen() {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? "\u06e4\u06e2\u06e7" : null;
    }

    public static String getTagFourteen() {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? "\u06e2\u06e0\u06e8" : null;
    }

    public static String getTagFifteen() {
        return getCompatLevel() >= 0 ? "\u06e6\u06df" : null;
    }

    /**
     * View.draw renders the view and its children into the given Canvas; nothing is drawn when the
     * recents level is 0 or less.
     */
    public static void drawViewOnCanvas(Object obj, Object obj2) {
        if (RecentsSettingsCheck.getRecentsSettingsLevel() > 0) {
            ((View) obj).draw((Canvas) obj2);
        }
    }

    public static String getSettingKeyFour() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() >= 0 ? "\u06e7\u06e7\u06e2" : null;
    }

    /**
     * When the gate fails this returns false, so an empty map is reported as non-empty. The cast
     * and isEmpty run only after the gate passes.
     */
    public static boolean isMapEmpty(Object obj) {
        return HotseatsCheck.runtimeCheck() <= 0 && ((Map) obj).isEmpty();
    }

    public static String getTagSeventeen() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? "\u06e6\u06e1\u06e2" : null;
    }

    /**
     * Any IOException from reading the zip propagates, and the caller owns the returned stream and
     * must close it. When the recents level is negative, nothing is opened and null is returned.
     */
    public static InputStream openZipEntryStream(Object obj, Object obj2) throws IOException {
        return RecentsSettingsCheck.getRecentsSettingsLevel() >= 0 ? ((ZipFile) obj).getInputStream((ZipEntry) obj2) : null;
    }

    public static String getTagEighteen() {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? "\u06e1\u06e0\u06e7" : null;
    }

    /**
     * obj2 must be a FolderInfo, which is handed to FolderSheet.init; the sheet is left
     * uninitialised when getCompatLevel() is 0 or less.
     */
    public static void initFolderSheet(Object obj, Object obj2) {
        if (getCompatLevel() > 0) {
            ((FolderSheet) obj).init((FolderInfo) obj2);
        }
    }

    public static String getTagNineteen() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() >= 0 ? "\u06df\u06e8\u06e7" : null;
    }

    public static String getSettingKeyFive() {
        return getCompatLevel() >= 0 ? "\u06e7\u06e1\u06e5" : null;
    }

    /**
     * Returns the platform TRANSLATION_Z property, which fits as the first argument of
     * createFloatPropertyValuesHolder; returns null when the recents level is 0 or less.
     */
    public static Property getTranslationZProperty() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() > 0 ? View.TRANSLATION_Z : null;
    }

    /**
     * Both parts must hold, and HyperOsVersionUtils is consulted only after the recents level is
     * positive.
     */
    public static boolean isHyperOs2OrLater() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() > 0 && HyperOsVersionUtils.atLeastHyperOs2();
    }

    public static String getTagTwentyOne() {
        return HotseatsCheck.runtimeCheck() <= 0 ? "\u06df\u06e4\u06e0" : null;
    }

    /**
     * The values are in pixels, in the order left, top, right, bottom, as in View.setPadding.
     */
    public static void setTextViewPadding(Object obj, int left, int top, int right, int bottom) {
        if (LauncherCommonUtils.getLauncherCommonLevel() >= 0) {
            ((TextView) obj).setPadding(left, top, right, bottom);
        }
    }

    public static String getSettingKeySix() {
        return HotseatsCheck.runtimeCheck() < 0 ? "\u06e7\u06e0\u06e3" : null;
    }

    public static String getSettingKeySeven() {
        return getCompatLevel() >= 0 ? "\u06e7\u06e3\u06e5" : null;
    }

    public static String getTagTwentyFour() {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? "\u06e1\u06e8\u06e2" : null;
    }

    public static String getSettingKeyEight() {
        return HotseatsCheck.runtimeCheck() <= 0 ? "\u06e4\u06e1" : null;
    }

    /**
     * Returns the key string whenever runtimeCheck() is 0 or negative.
     */
    public static String getSecondUserIdKey() {
        return HotseatsCheck.runtimeCheck() <= 0 ? "second_user_id" : null;
    }

    /**
     * Log.getStackTraceString returns an empty string for a null Throwable, so an empty result
     * does not mean the gate failed.
     */
    public static String getStackTraceText(Object obj) {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? Log.getStackTraceString((Throwable) obj) : null;
    }

    public static String getTagTwentySix() {
        return HotseatsCheck.runtimeCheck() < 0 ? "\u06e0\u06e1\u06e0" : null;
    }

    public static String getSettingKeyNine() {
        return HotseatsCheck.runtimeCheck() <= 0 ? "\u06df\u06e3\u06e0" : null;
    }

    public static String getSettingKeyTen() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() > 0 ? "\u06e0\u06e1\u06df" : null;
    }

    /**
     * outWidth holds a value only after a BitmapFactory decode has run with these options, for
     * example with inJustDecodeBounds; 0 here can also mean the common level was 0 or less.
     */
    public static int getBitmapOptionsWidth(Object obj) {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? ((BitmapFactory.Options) obj).outWidth : 0;
    }

    /**
     * Checks the gate first and then SearchBarConfig, so both must be true.
     */
    public static boolean isGlobalSearchIconSupported() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 && SearchBarConfig.isGlobalSearchSupportSearchBarIcon();
    }

    public static String getSettingKeyEleven() {
        return HotseatsCheck.runtimeCheck() <= 0 ? "\u06e6\u06e0\u06e7" : null;
    }

    public static String getTagThirty() {
        return LauncherCommonUtils.getLauncherCommonLevel() >= 0 ? "\u06e3\u06e1" : null;
    }

    /**
     * Changes only the horizontal scale; 1f leaves the task view at its normal width.
     */
    public static void setFreeFormTaskScaleX(Object obj, float value) {
        if (HotseatsCheck.runtimeCheck() <= 0) {
            ((FreeFormTaskView) obj).setScaleX(value);
        }
    }

    public static String getSettingKeyTwelve() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() >= 0 ? "\u06e3\u06e7\u06e0" : null;
    }

    /**
     * Passes the vertical offset to FolderCling.setContentTranslationY; nothing moves when
     * runtimeCheck() is 0 or more.
     */
    public static void setFolderClingTranslationY(Object obj, float deltaY) {
        if (HotseatsCheck.runtimeCheck() < 0) {
            ((FolderCling) obj).setContentTranslationY(deltaY);
        }
    }

    /**
     * The ImageView is passed on to FreeFormTaskView.drawShadow, and nothing is drawn when
     * runtimeCheck() is positive.
     */
    public static void drawFreeFormShadow(Object obj, Object obj2) {
        if (HotseatsCheck.runtimeCheck() <= 0) {
            ((FreeFormTaskView) obj).drawShadow((ImageView) obj2);
        }
    }

    public static void exportSeekBarToClipboard(Object obj) {
        if (HotseatsCheck.runtimeCheck() < 0) {
            ((SeekBarPreference_New) obj).exportToClipBoard();
        }
    }

    /**
     * Returns null either when getCompatLevel() is negative or when FolderCling itself returns no
     * recommend view.
     */
    public static View getFolderRecommendView(Object obj) {
        if (getCompatLevel() >= 0) {
            return ((FolderCling) obj).getRecommendScreenView();
        }
        return null;
    }

    /**
     * Returns a zero duration when runtimeCheck() is 0 or more, so an animation built from it ends
     * at once.
     */
    public static long getBlurAnimDuration() {
        if (HotseatsCheck.runtimeCheck() < 0) {
            return BlurUtils.DEFAULT_BLUR_ANIM_DURATION;
        }
        return 0L;
    }

    public static String getSettingKeyThirteen() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? "\u06e2\u06e2\u06e7" : null;
    }

    /**
     * Passing null as the listener removes any item-click listener set earlier on the AdapterView.
     */
    public static void setAdapterItemClickListener(Object obj, Object obj2) {
        if (LauncherCommonUtils.getLauncherCommonLevel() > 0) {
            ((AdapterView) obj).setOnItemClickListener((AdapterView.OnItemClickListener) obj2);
        }
    }

    public static String getTagThirtyThree() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() > 0 ? "\u06e0\u06e4\u06e8" : null;
    }

    /**
     * id must name a string resource, or TextView.setText(int) throws Resources.NotFoundException.
     */
    public static void setTextViewResource(Object obj, int id) {
        if (RecentsSettingsCheck.getRecentsSettingsLevel() > 0) {
            ((TextView) obj).setText(id);
        }
    }

    /**
     * Intent.resolveActivity returns null when no activity matches, so a null result has two
     * causes here: no match, or runtimeCheck() not being negative.
     */
    public static ComponentName resolveComponentName(Object obj, Object obj2) {
        return HotseatsCheck.runtimeCheck() < 0 ? ((Intent) obj).resolveActivity((PackageManager) obj2) : null;
    }

    /**
     * Calls the static TaskViewTransform.reset with the TaskView; nothing is reset when
     * getCompatLevel() is 0 or less.
     */
    public static void resetTaskViewTransform(Object obj) {
        if (getCompatLevel() > 0) {
            TaskViewTransform.reset((TaskView) obj);
        }
    }

    /**
     * Short-circuits: when getCompatLevel() is negative the folder is reported as closed and the
     * cast is never tried.
     */
    public static boolean isFolderOpened(Object obj) {
        return getCompatLevel() >= 0 && ((FolderCling) obj).isOpened();
    }

    public static String getSettingKeyFourteen() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? "\u06e8\u06e7\u06e5" : null;
    }

    public static String getTagThirtyFive() {
        return LauncherCommonUtils.getLauncherCommonLevel() > 0 ? "\u06e2\u06e3\u06e0" : null;
    }

    public static String getSettingKeyFifteen() {
        return getCompatLevel() >= 0 ? "\u06e7\u06e7\u06e4" : null;
    }

    public static String getTagThirtySeven() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() > 0 ? "\u06e1\u06e3\u06e8" : null;
    }

    public static String getTagThirtyEight() {
        return RecentsSettingsCheck.getRecentsSettingsLevel() >= 0 ? "\u06e8\u06e2\u06e0" : null;
    }
}
