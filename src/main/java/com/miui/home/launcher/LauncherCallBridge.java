/*
 * Provides static bridge methods that take untyped Object arguments, cast them to concrete view,
 * framework, folder, recents or settings types, and forward one call or read one field. Each
 * method first reads one external level or guard value and compares it with zero, some strictly
 * and some not. When the check fails, the method does nothing or returns a default: null, 0, 0.0,
 * or false. Many methods return only a fixed string constant under such a check, and decodeString
 * turns a two-characters-per-byte encoded string into text. The class has no fields, so calls
 * share no state and need no particular order.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.MiuixMaterialBlurUtilities;
import com.miui.home.folder.FolderIcon;
import com.miui.home.folder.FolderIcon2x1_3$$ExternalSyntheticLambda0;
import com.miui.home.folder.FolderIcon2x2;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.FolderView;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.hotseats.HotSeatsChecks;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.recents.anim.TaskViewsElement;
import com.miui.home.recents.settings.FeatureGateHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.temp_business_api.ILauncher;
import com.solrovex.center.FreeFormTaskView;
import com.solrovex.center.SeekBarPreference_New;
import com.solrovex.center.SeekBar_New;
import com.solrovex.center.SmaliDedicatedSettingManager3;
import com.solrovex.center.TaskStackViewsAlgorithmFreeForm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.preference.IconPackSelectPreference;
import androidx.preference.XMiuiSeekBarPreference;
import com.miui.home.ModsCenterWallView;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.folder.FolderCling;
import com.miui.home.launcher.hotseats.HotseatGuard;
import com.miui.home.launcher.widget.WidgetsVerticalAdapter;
import com.miui.home.launcher.widget.WidgetsVerticalAdapter$$ExternalSyntheticLambda0;
import com.miui.home.recents.TaskStackViewLayoutStyleHorizontal;
import com.miui.home.recents.settings.RecentsSettingsGuard;
import com.miui.home.recents.settings.TaskStackViewLayoutStyleContainerPreference;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskViewTransform;
import com.solrovex.center.AlphaBlendMaskView;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.function.Consumer;

/**
 * Every method is static and independent. The check used and its bound differ from method to
 * method. At a value of exactly zero, methods testing ">= 0" or "<= 0" run, while those testing ">
 * 0" or "< 0" fall back to their default.
 */
public class LauncherCallBridge {

    /**
     * Draws the src region of the bitmap scaled into dst only when the version level is positive.
     * At zero or below, the canvas is untouched and no argument is cast, so a wrongly typed
     * argument only throws ClassCastException on the drawing path.
     */
    public static void drawBitmapOnCanvas(Object canvas, Object bitmap, Object src, Object dst, Object paint) {
        if (LauncherCommonUtils.getVersionLevel() > 0) {
            ((Canvas) canvas).drawBitmap((Bitmap) bitmap, (Rect) src, (Rect) dst, (Paint) paint);
        }
    }

    /**
     * Uses && short-circuiting: when the version level is zero or below, it returns false without
     * casting. A null hotSeats is therefore dereferenced only when the level is positive.
     */
    public static boolean isHotSeatsLoading(Object hotSeats) {
        return LauncherCommonUtils.getVersionLevel() > 0 && ((HotSeats) hotSeats).isLoading();
    }

    /**
     * The search bar config is consulted only when the runtime check is zero or below. A positive
     * check yields false regardless of the setting.
     */
    public static boolean isSearchIndicatorEnabled() {
        return HotSeatsChecks.runtimeCheck() <= 0 && SearchBarConfig.showSearchIndicator();
    }

    /**
     * Returns its fixed constant when the gate level is zero or more, otherwise null, so callers
     * must handle null. At gate level zero this returns its constant while getEncodedKeyThree,
     * which uses a strict bound, returns null.
     */
    public static String getEncodedKeyOne() {
        return FeatureGateHelper.getGateLevel() >= 0 ? "\u06e6\u06e3\u06e8" : null;
    }

    /**
     * Reads the f$1 field of that exact lambda type. Any other object throws ClassCastException
     * once the gate passes.
     */
    public static ILauncher getLambdaF1(Object lambda) {
        return FeatureGateHelper.getGateLevel() >= 0 ? ((FolderIcon2x1_3$$ExternalSyntheticLambda0) lambda).f$1 : null;
    }

    /**
     * Passes both flags unchanged to the 2x2 folder icon's loadItemIcons. With a negative compat
     * level, the icons are not loaded at all.
     */
    public static void loadItemIcons2(Object folderIcon, boolean withAnimation, boolean force) {
        if (getCompatLevel() >= 0) {
            ((FolderIcon2x2) folderIcon).loadItemIcons(withAnimation, force);
        }
    }

    public static String getEncodedKeyTwo() {
        return FeatureGateHelper.getGateLevel() >= 0 ? "\u06e4\u06df\u06df" : null;
    }

    /**
     * Uses a strict bound: at gate level zero the image is not moved, whereas clearViewFocus below
     * still runs at zero.
     */
    public static void setImageTranslationX(Object imageView, float translationX) {
        if (FeatureGateHelper.getGateLevel() > 0) {
            ((ImageView) imageView).setTranslationX(translationX);
        }
    }

    public static void clearViewFocus(Object view) {
        if (FeatureGateHelper.getGateLevel() >= 0) {
            ((View) view).clearFocus();
        }
    }

    public static String getEncodedKeyThree() {
        return FeatureGateHelper.getGateLevel() > 0 ? "\u06df\u06e3\u06e7" : null;
    }

    /**
     * Requires the runtime check to be strictly negative. A result of zero gives false just like a
     * positive one, before the task element is touched.
     */
    public static boolean isTaskQuickSwitchMode(Object taskViewsElement) {
        return HotSeatsChecks.runtimeCheck() < 0 && ((TaskViewsElement) taskViewsElement).isQuickSwitchMode();
    }

    public static String getEncodedKeyFour() {
        return FeatureGateHelper.getGateLevel() >= 0 ? "\u06e6\u06e1" : null;
    }

    /**
     * Returns the 2x2 icon's preview position for the given Rect. On a negative gate it returns
     * 0.0f, which a caller cannot tell apart from a real position of zero.
     */
    public static float getFolderPreviewPosition(Object folderIcon, Object rect) {
        return FeatureGateHelper.getGateLevel() >= 0 ? ((FolderIcon2x2) folderIcon).getPreviewPosition((Rect) rect) : 0.0f;
    }

    public static String getEncodedKeySeven() {
        return getCompatLevel() > 0 ? "\u06e1\u06df\u06e5" : null;
    }

    public static String getEncodedKeySix() {
        return HotSeatsChecks.runtimeCheck() < 0 ? "\u06e1\u06e0\u06e1" : null;
    }

    /**
     * Reads the int field misShadowVisible_New directly. A return of 0 means either a gate of zero
     * or below, or a field that really holds 0.
     */
    public static int getFreeFormShadowVisible(Object freeFormTaskView) {
        return FeatureGateHelper.getGateLevel() > 0 ? ((FreeFormTaskView) freeFormTaskView).misShadowVisible_New : 0;
    }

    public static String getEncodedKeyFive() {
        return getCompatLevel() >= 0 ? "\u06e7\u06e5" : null;
    }

    /**
     * Returns the icon's mTmpPos array reference itself, so writes into the result change the
     * icon's own array. It returns null when the gate is zero or below.
     */
    public static float[] getFolderIconTmpPos(Object folderIcon) {
        return FeatureGateHelper.getGateLevel() > 0 ? ((FolderIcon) folderIcon).mTmpPos : null;
    }

    /**
     * Returns false both when the runtime check is positive and when the popup is not showing.
     */
    public static boolean isPopupShowing(Object popupWindow) {
        return HotSeatsChecks.runtimeCheck() <= 0 && ((PopupWindow) popupWindow).isShowing();
    }

    /**
     * Returns the animator's current fraction. The 0.0f fallback for a negative compat level
     * equals the value at the start of an animation.
     */
    public static float getAnimatedFraction2(Object animator) {
        return getCompatLevel() >= 0 ? ((ValueAnimator) animator).getAnimatedFraction() : 0.0f;
    }

    public static void resetRecentsView(Object recentsView) {
        if (FeatureGateHelper.getGateLevel() >= 0) {
            ((RecentsView) recentsView).reset();
        }
    }

    public static boolean isRemoveLauncherSlideUp() {
        return HotSeatsChecks.runtimeCheck() <= 0 && Utilities.isRemoveLauncherSlideUpSetting();
    }

    /**
     * Returns a plain log message when the gate is zero or more, otherwise null.
     */
    public static String getUnregisterMessage() {
        return FeatureGateHelper.getGateLevel() >= 0 ? "unregister switch icon observer" : null;
    }

    public static String getEncodedKeyEight() {
        return HotSeatsChecks.runtimeCheck() < 0 ? "\u06e5\u06e2\u06e6" : null;
    }

    /**
     * Converts with String.valueOf, so for example -42L becomes "-42". It returns null whenever
     * the runtime check is zero or more.
     */
    public static String longToString(long value) {
        return HotSeatsChecks.runtimeCheck() < 0 ? String.valueOf(value) : null;
    }

    /**
     * Attempts requestFocus only when the version level is positive. The result is whether the
     * view actually took focus.
     */
    public static boolean requestViewFocus(Object view) {
        return LauncherCommonUtils.getVersionLevel() > 0 && ((View) view).requestFocus();
    }

    public static Resources.Theme getContextTheme(Object context) {
        return FeatureGateHelper.getGateLevel() > 0 ? ((Context) context).getTheme() : null;
    }

    /**
     * Autoboxes the int. At gate level zero or below it returns null, so unboxing the result at
     * that level throws NullPointerException.
     */
    public static Integer boxInt(int value) {
        return FeatureGateHelper.getGateLevel() > 0 ? value : null;
    }

    public static boolean isOnlyWidgetSupported() {
        return LauncherCommonUtils.getVersionLevel() > 0 && Utilities.isOnlyWidgetNoWordModelSupport();
    }

    /**
     * Reads a static field of the free-form algorithm class, so no instance is needed. It returns
     * 0 when the gate is zero or below.
     */
    public static int getSplineTextScaleIndex() {
        return FeatureGateHelper.getGateLevel() > 0 ? TaskStackViewsAlgorithmFreeForm.mSplineFortextScale_Index : 0;
    }

    /**
     * AnimationUtils.loadAnimation throws Resources.NotFoundException when the id is not an
     * animation resource. It returns null when the compat level is negative.
     */
    public static Animation loadAnimation(Object context, int id) {
        return getCompatLevel() >= 0 ? AnimationUtils.loadAnimation((Context) context, id) : null;
    }

    /**
     * Forwards the alpha to the folder view's setupContentAlpha only when the gate is zero or
     * more.
     */
    public static void setFolderViewContentAlpha(Object folderView, float alpha) {
        if (FeatureGateHelper.getGateLevel() >= 0) {
            ((FolderView) folderView).setupContentAlpha(alpha);
        }
    }

    /**
     * Casts the argument to File and delegates to Utilities.deleteFile only when the runtime check
     * is zero or below. Otherwise nothing is deleted.
     */
    public static void deleteFileQuietly(Object file) {
        if (HotSeatsChecks.runtimeCheck() <= 0) {
            Utilities.deleteFile((File) file);
        }
    }

    public static String getEncodedKeyNine() {
        return getCompatLevel() > 0 ? "\u06e2\u06e0\u06e1" : null;
    }

    public static String getEncodedKeyTen() {
        return LauncherCommonUtils.getVersionLevel() > 0 ? "\u06e2\u06e6\u06e7" : null;
    }

    /**
     * Packs the mode into the top two bits and the size into the lower bits. For example, size 100
     * with MeasureSpec.EXACTLY gives the EXACTLY bits OR 100. The fallback 0 equals an UNSPECIFIED
     * spec of size 0.
     */
    public static int makeMeasureSpec(int size, int mode) {
        return getCompatLevel() >= 0 ? View.MeasureSpec.makeMeasureSpec(size, mode) : 0;
    }

    /**
     * Returns the current personal assistant name from Utilities when the compat level is zero or
     * more.
     */
    public static String getPersonalAssistantName() {
        return getCompatLevel() >= 0 ? Utilities.getCurrentPersonalAssistantName() : null;
    }

    public static String getEncodedKeyEleven() {
        return getCompatLevel() > 0 ? "\u06e4\u06e4" : null;
    }

    public static String getEncodedKeyTwelve() {
        return getCompatLevel() > 0 ? "\u06e4\u06e7" : null;
    }

    /**
     * Scales to exactly width by height, using bilinear filtering when filter is true. It returns
     * null when the version level is zero or below.
     */
    public static Bitmap createScaledBitmap(Object bitmap, int width, int height, boolean filter) {
        return LauncherCommonUtils.getVersionLevel() > 0 ? Bitmap.createScaledBitmap((Bitmap) bitmap, width, height, filter) : null;
    }

    public static String getEncodedKeyThirteen() {
        return HotSeatsChecks.runtimeCheck() <= 0 ? "\u06e4\u06e7\u06df" : null;
    }

    public static String getEncodedKeyFourteen() {
        return HotSeatsChecks.runtimeCheck() < 0 ? "\u06e6\u06e7\u06e2" : null;
    }

    /**
     * Parses decimal text, so for example "42" gives 42. Non-numeric text throws
     * NumberFormatException and a non-String argument throws ClassCastException. A negative compat
     * level returns 0 without parsing.
     */
    public static int parseIntValue(Object value) {
        return getCompatLevel() >= 0 ? Integer.parseInt((String) value) : 0;
    }

    // Hex-decodes the input against a generated alphabet, then XORs the bytes with a generated key.
    public static String decodeString(String encoded) {
        // Index is the running position for the final XOR pass and counts from the first byte.
        int index = 0;
        // Alphabet and xorKey start from the same seed string and then grow separately.
        String alphabet = LauncherCommonUtils.getInitialKey();
        String xorKey = LauncherCommonUtils.getInitialKey();
        // Runs fifteen rounds. In each round, alphabet gains keyPart(step) and xorKey gains one
        // decimal integer, so both strings depend on all fifteen steps.
        for (int step = 0; step < 15; step++) {
            alphabet = bufferToString(FeatureGateHelper.appendString(FeatureGateHelper.appendString(new StringBuffer(),
                    alphabet), keyPart(step)));
            // Ten times the key factor is truncated to an int and XORed with the step. For
            // example, if factor times ten truncates to 12, round 0 appends 12 and round 3 appends
            // 15 (12 ^ 3).
            xorKey = bufferToString(FeatureGateHelper.appendInt(FeatureGateHelper.appendString(new StringBuffer(),
                    xorKey), (int) (LauncherCommonUtils.getKeyFactor() * 10) ^ step));
        }
        while (FeatureGateHelper.stringLength(alphabet) > 0) {}
        // Sets the initial capacity to half the encoded length because each pair of characters
        // yields one byte.
        ByteArrayOutputStream stream = new ByteArrayOutputStream(FeatureGateHelper.stringLength(encoded) / 2);
        // Steps through the encoded text two characters at a time. The first character of each
        // pair supplies the high four bits.
        for (int pos = 0; pos < FeatureGateHelper.stringLength(encoded); pos += 2) {
            // Replaces each character by its position in alphabet and combines the pair. For
            // example, positions 3 and 10 give 3 << 4 | 10 = 58.
            RecentsSettingsHelper.writeByte(stream,
                    indexOfChar(alphabet, charAtOf(encoded, pos)) << 4
                    | indexOfChar(alphabet, charAtOf(encoded, pos + 1)));
        }
        // Collects the decoded bytes from the stream before they are XORed in place.
        byte[] bytes = RecentsSettingsHelper.toByteArray(stream);
        int length = bytes.length;
        // Uses the key length as a modulus so the key repeats cyclically over a longer byte array.
        int keyLength = FeatureGateHelper.stringLength(xorKey);
        for (; index < length; index++) {
            // For example, with a key of length 5, byte 7 is XORed with the key character at
            // position 2 (7 % 5).
            bytes[index] ^= charAtOf(xorKey, index % keyLength);
        }
        // new String(byte[]) decodes with the platform default charset, which is UTF-8 on Android.
        return new String(bytes);
    }

    /**
     * Refreshes the seek bar preference's displayed value text when the compat level is zero or
     * more.
     */
    public static void updateSeekBarValueText(Object seekBarPreference) {
        if (getCompatLevel() >= 0) {
            ((SeekBarPreference_New) seekBarPreference).updateValueText();
        }
    }

    public static String getEncodedKeyFifteen() {
        return LauncherCommonUtils.getVersionLevel() > 0 ? "\u06e3\u06e8\u06e8" : null;
    }

    /**
     * Returns the icon's mInfo field, or null when the gate is zero or below.
     */
    public static FolderInfo getFolderInfo(Object folderIcon) {
        return FeatureGateHelper.getGateLevel() > 0 ? ((FolderIcon) folderIcon).mInfo : null;
    }

    public static String getEncodedKeySixteen() {
        return HotSeatsChecks.runtimeCheck() < 0 ? "\u06e1\u06e3\u06e5" : null;
    }

    /**
     * Registers the listener so its callbacks arrive on the handler's thread. This only happens
     * when the runtime check is negative; otherwise nothing is registered.
     */
    public static void registerDisplayListener(Object displayManager, Object listener, Object handler) {
        if (HotSeatsChecks.runtimeCheck() < 0) {
            ((DisplayManager) displayManager).registerDisplayListener((DisplayManager.DisplayListener) listener, (Handler) handler);
        }
    }

    /**
     * Returns the FILL_AND_STROKE enum constant, or null when the gate is negative.
     */
    public static Paint.Style getFillAndStrokeStyle() {
        return FeatureGateHelper.getGateLevel() >= 0 ? Paint.Style.FILL_AND_STROKE : null;
    }

    public static String getEncodedKeySeventeen() {
        return HotSeatsChecks.runtimeCheck() < 0 ? "\u06e5\u06e3\u06e3" : null;
    }

    public static String getEncodedKeyNineteen() {
        return LauncherCommonUtils.getVersionLevel() >= 0 ? "\u06df\u06e4\u06e5" : null;
    }

    public static String getEncodedKeyTwenty() {
        return LauncherCommonUtils.getVersionLevel() >= 0 ? "\u06e8\u06e7\u06e6" : null;
    }

    /**
     * Casts query and source to String and the third argument to View before forwarding to
     * SearchBarUtils.launchGlobalSearch. A positive runtime check skips the launch.
     */
    public static void launchGlobalSearch(Object query, Object source, Object view) {
        if (HotSeatsChecks.runtimeCheck() <= 0) {
            SearchBarUtils.launchGlobalSearch((String) query, (String) source, (View) view);
        }
    }

    public static String getEncodedKeyTwentyThree() {
        return HotSeatsChecks.runtimeCheck() < 0 ? "\u06e0\u06e7\u06e8" : null;
    }

    /**
     * The caller owns the returned stream and must close it. An unknown id throws
     * Resources.NotFoundException once the gate passes.
     */
    public static InputStream openRawResource(Object resources, int id) {
        return FeatureGateHelper.getGateLevel() > 0 ? ((Resources) resources).openRawResource(id) : null;
    }

    public static int getViewRight(Object view) {
        return FeatureGateHelper.getGateLevel() >= 0 ? ((View) view).getRight() : 0;
    }

    public static String getEncodedKeyTwentyOne() {
        return FeatureGateHelper.getGateLevel() >= 0 ? "\u06e1\u06e8\u06e7" : null;
    }

    /**
     * Returns null both when the view has no tag and when the runtime check is zero or more.
     */
    public static Object getViewTag(Object view) {
        return HotSeatsChecks.runtimeCheck() < 0 ? ((View) view).getTag() : null;
    }

    public static String getOuterFieldName() {
        return getCompatLevel() >= 0 ? "this$0" : null;
    }

    /**
     * With notifyForDescendants true, the observer is also told about changes under paths below
     * the uri. Registration is skipped when the gate is zero or below.
     */
    public static void registerContentObserver2(Object resolver, Object uri, boolean notifyForDescendants, Object observer) {
        if (FeatureGateHelper.getGateLevel() > 0) {
            ((ContentResolver) resolver).registerContentObserver((Uri) uri, notifyForDescendants, (ContentObserver) observer);
        }
    }

    /**
     * Returns the view's content description, or null when the gate is zero or below.
     */
    public static CharSequence getContentDescriptionOf(Object view) {
        return FeatureGateHelper.getGateLevel() > 0 ? ((View) view).getContentDescription() : null;
    }

    /**
     * Forwards to setFullscreenProgressNoInvalidate_New when the version level is zero or more.
     */
    public static void setFullscreenProgress(Object taskView, float progress) {
        if (LauncherCommonUtils.getVersionLevel() >= 0) {
            ((TaskView) taskView).setFullscreenProgressNoInvalidate_New(progress);
        }
    }

    /**
     * Applies the layout params to the seek bar when the compat level is zero or more.
     */
    public static void setSeekBarLayoutParams(Object seekBar, Object layoutParams) {
        if (getCompatLevel() >= 0) {
            ((SeekBar_New) seekBar).setLayoutParams((ViewGroup.LayoutParams) layoutParams);
        }
    }

    public static String getEncodedKeyTwentyEight() {
        return getCompatLevel() >= 0 ? "\u06e6\u06e2\u06e5" : null;
    }

    public static int getPaddingRightOf(Object view) {
        return LauncherCommonUtils.getVersionLevel() > 0 ? ((View) view).getPaddingRight() : 0;
    }

    /**
     * Returns the component of the launcher activity, or null when the version level is zero or
     * below.
     */
    public static ComponentName getLauncherActivityComponent(Object activityInfo) {
        return LauncherCommonUtils.getVersionLevel() > 0 ? ((LauncherActivityInfo) activityInfo).getComponentName() : null;
    }

    /**
     * ComponentName.unflattenFromString returns null when the text has no '/'. A class part
     * starting with '.' is prefixed with the package, so "p/.Main" becomes class p.Main.
     */
    public static ComponentName unflattenComponentName(Object flattened) {
        return LauncherCommonUtils.getVersionLevel() >= 0 ? ComponentName.unflattenFromString((String) flattened) : null;
    }

    public static void setViewTranslationX(Object view, float translationX) {
        if (LauncherCommonUtils.getVersionLevel() >= 0) {
            ((View) view).setTranslationX(translationX);
        }
    }

    public static String getEncodedKeyThirteen2() {
        return FeatureGateHelper.getGateLevel() > 0 ? "\u06e0\u06e4\u06e2" : null;
    }

    public static String getEncodedKeyEighteen() {
        return FeatureGateHelper.getGateLevel() > 0 ? "\u06e4\u06e6\u06e8" : null;
    }

    /**
     * Returns the buddy icon via getBuddyIconView_2 when the runtime check is zero or below.
     */
    public static FolderIcon getFolderBuddyIcon(Object folderInfo) {
        return HotSeatsChecks.runtimeCheck() <= 0 ? ((FolderInfo) folderInfo).getBuddyIconView_2() : null;
    }

    public static String getEncodedKeyTwentyFour() {
        return LauncherCommonUtils.getVersionLevel() > 0 ? "\u06df\u06e0\u06e2" : null;
    }

    /**
     * List.remove(Object) removes only the first equal element, so duplicates remain. Because the
     * item is typed Object, a boxed Integer is removed by equality, not used as an index.
     */
    public static boolean removeFromList(Object list, Object item) {
        return HotSeatsChecks.runtimeCheck() <= 0 && ((List) list).remove(item);
    }

    public static boolean isFirstTaskCentered() {
        return HotSeatsChecks.runtimeCheck() < 0 && SmaliDedicatedSettingManager3.isFirstTaskCentered();
    }

    public static String getEncodedKeyTwentyFive() {
        return LauncherCommonUtils.getVersionLevel() > 0 ? "\u06e4\u06e0\u06e4" : null;
    }

    /**
     * Uses a strict bound: at compat level zero no blur is applied.
     */
    public static void setSearchIndicatorBlur(Object view, boolean enabled, float radius, boolean animate) {
        if (getCompatLevel() > 0) {
            MiuixMaterialBlurUtilities.setSearchIndicatorBlurWithRadius((View) view, enabled, radius, animate);
        }
    }

    /**
     * Intent.setClassName returns the same intent for chaining. It returns null when the hotseat
     * guard is positive.
     */
    public static Intent setIntentClassName(Object obj, Object obj2, Object obj3) {
        if (HotseatGuard.getGuardValue() <= 0) {
            return ((Intent) obj).setClassName((String) obj2, (String) obj3);
        }
        return null;
    }

    /**
     * Returns the blur version code from Utilities, or 0 when the guard is zero or below.
     */
    public static int getBlurVersionCode() {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return Utilities.getBlurVersionCode();
        }
        return 0;
    }

    public static Context getSearchBarContext(Object obj) {
        if (LauncherCommonUtils.getGuardValue() >= 0) {
            return ((SearchBarDesktopLayout) obj).getContext();
        }
        return null;
    }

    /**
     * The two ints are the enter and exit animation resource ids passed to makeCustomAnimation.
     */
    public static ActivityOptions makeCustomAnimationOptions(Object obj, int i, int i2) {
        if (LauncherCommonUtils.getGuardValue() >= 0) {
            return ActivityOptions.makeCustomAnimation((Context) obj, i, i2);
        }
        return null;
    }

    public static String getStringKey01() {
        if (getCompatLevel() >= 0) {
            return "\u06e8\u06e4\u06e1";
        }
        return null;
    }

    /**
     * Asks the icon pack preference for package names using the given Context.
     */
    public static String[] getIconPackPackageNames(Object obj, Object obj2) {
        if (getCompatLevel() >= 0) {
            return ((IconPackSelectPreference) obj).getIconPackPackages((Context) obj2);
        }
        return null;
    }

    public static float getFrameTranslationZ(Object obj) {
        if (HotseatGuard.getGuardValue() <= 0) {
            return ((FrameLayout) obj).getTranslationZ();
        }
        return 0.0f;
    }

    /**
     * Reads the preference's mValue field directly rather than through a getter.
     */
    public static int getSeekBarValue(Object obj) {
        if (HotseatGuard.getGuardValue() <= 0) {
            return ((XMiuiSeekBarPreference) obj).mValue;
        }
        return 0;
    }

    public static void setWindowNavBarContrastEnforced(Object obj, boolean z) {
        if (getCompatLevel() > 0) {
            ((Window) obj).setNavigationBarContrastEnforced(z);
        }
    }

    /**
     * Takes a raw Consumer, so obj2 is passed without any type check here. A mismatched consumer
     * fails inside its own accept.
     */
    public static void acceptConsumerValue(Object obj, Object obj2) {
        if (getCompatLevel() > 0) {
            ((Consumer) obj).accept(obj2);
        }
    }

    public static String getStringKey02() {
        if (LauncherCommonUtils.getGuardValue() >= 0) {
            return "\u06e6\u06e4\u06e2";
        }
        return null;
    }

    public static String getStringKey03() {
        if (HotseatGuard.getGuardValue() < 0) {
            return "\u06df\u06e1";
        }
        return null;
    }

    public static String getStringKey04() {
        if (LauncherCommonUtils.getGuardValue() >= 0) {
            return "\u06e5\u06e5\u06e8";
        }
        return null;
    }

    public static String getStringKey05() {
        if (getCompatLevel() > 0) {
            return "\u06e3\u06df\u06e1";
        }
        return null;
    }

    public static void initStyleContainerAnimView(Object obj) {
        if (LauncherCommonUtils.getGuardValue() >= 0) {
            ((TaskStackViewLayoutStyleContainerPreference) obj).initAnimView();
        }
    }

    public static String getStringKey06() {
        if (getCompatLevel() > 0) {
            return "\u06e6\u06e1\u06df";
        }
        return null;
    }

    /**
     * Returns false unless the recents settings guard is strictly positive.
     */
    public static boolean isNeedAdjustTaskRatio(Object obj) {
        if (RecentsSettingsGuard.getGuardValue() > 0) {
            return ((TaskView) obj).isNeedAdjustTaskRatio1_1To9_1();
        }
        return false;
    }

    /**
     * Casts the second argument to String. A null line prints as "null".
     */
    public static void printLine(Object obj, Object obj2) {
        if (HotseatGuard.getGuardValue() <= 0) {
            ((PrintWriter) obj).println((String) obj2);
        }
    }

    public static WallpaperManager getWallpaperManager(Object obj) {
        if (RecentsSettingsGuard.getGuardValue() >= 0) {
            return WallpaperManager.getInstance((Context) obj);
        }
        return null;
    }

    public static String getStringKey07() {
        if (RecentsSettingsGuard.getGuardValue() > 0) {
            return "\u06df\u06df\u06e6";
        }
        return null;
    }

    public static String getStringKey08() {
        if (HotseatGuard.getGuardValue() <= 0) {
            return "\u06e5\u06e4\u06e1";
        }
        return null;
    }

    /**
     * Returns the int versionCode field of the package info.
     */
    public static int getPackageVersionCode(Object obj) {
        if (RecentsSettingsGuard.getGuardValue() >= 0) {
            return ((PackageInfo) obj).versionCode;
        }
        return 0;
    }

    /**
     * ActivityInfo.name holds the activity's class name. This returns it only when the hotseat
     * guard is negative.
     */
    public static String getActivityInfoName(Object obj) {
        if (HotseatGuard.getGuardValue() < 0) {
            return ((ActivityInfo) obj).name;
        }
        return null;
    }

    /**
     * Clearing resets the collected motion, so the next velocity computation uses only new events.
     */
    public static void clearVelocityTracker(Object obj) {
        if (getCompatLevel() > 0) {
            ((VelocityTracker) obj).clear();
        }
    }

    /**
     * Passing true lets the view skip onDraw, so views that draw themselves need false.
     */
    public static void setViewWillNotDraw(Object obj, boolean z) {
        if (getCompatLevel() >= 0) {
            ((View) obj).setWillNotDraw(z);
        }
    }

    public static String getStringKey09() {
        if (HotseatGuard.getGuardValue() < 0) {
            return "\u06e1\u06e2\u06e2";
        }
        return null;
    }

    /**
     * 0 selects horizontal and 1 selects vertical orientation.
     */
    public static void setLinearLayoutOrientation(Object obj, int i) {
        if (HotseatGuard.getGuardValue() < 0) {
            ((LinearLayout) obj).setOrientation(i);
        }
    }

    public static String getStringKey10() {
        if (LauncherCommonUtils.getGuardValue() >= 0) {
            return "\u06e3\u06e0\u06e2";
        }
        return null;
    }

    public static String getStringKey11() {
        if (HotseatGuard.getGuardValue() < 0) {
            return "\u06e1\u06e7\u06e8";
        }
        return null;
    }

    /**
     * Delegates to the horizontal layout style's scale dismiss animation with the given view and
     * float.
     */
    public static ObjectAnimator createScaleDismissAnimation(Object obj, float f) {
        if (RecentsSettingsGuard.getGuardValue() >= 0) {
            return TaskStackViewLayoutStyleHorizontal.createScaleDismissAnimation((View) obj, f);
        }
        return null;
    }

    public static String getStringKey12() {
        if (HotseatGuard.getGuardValue() <= 0) {
            return "\u06e0\u06e6\u06e1";
        }
        return null;
    }

    /**
     * Passes the drawable, user, badge Rect and density to the package manager. It returns null
     * when the guard is zero or below.
     */
    public static Drawable getUserBadgedDrawable(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return ((PackageManager) obj).getUserBadgedDrawableForDensity((Drawable) obj2, (UserHandle) obj3, (Rect) obj4, i);
        }
        return null;
    }

    public static Iterator getListIterator(Object obj) {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return ((List) obj).iterator();
        }
        return null;
    }

    public static String getStringKey13() {
        if (RecentsSettingsGuard.getGuardValue() >= 0) {
            return "\u06e1\u06e8\u06e4";
        }
        return null;
    }

    public static String getStringKey14() {
        if (getCompatLevel() > 0) {
            return "\u06e3\u06e8\u06e3";
        }
        return null;
    }

    public static String getStringKey15() {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return "\u06e5\u06e4\u06e6";
        }
        return null;
    }

    /**
     * Returns the task view list of the stack, or null when the guard is zero or below.
     */
    public static List getTaskViews(Object obj) {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return ((TaskStackView) obj).getTaskViews();
        }
        return null;
    }

    public static String getStringKey16() {
        if (RecentsSettingsGuard.getGuardValue() > 0) {
            return "\u06e3";
        }
        return null;
    }

    /**
     * Returns the number of bytes read, or -1 at end of stream. A negative compat level returns 0
     * without reading.
     */
    public static int readStreamBytes(Object obj, Object obj2) throws IOException {
        if (getCompatLevel() >= 0) {
            return ((InputStream) obj).read((byte[]) obj2);
        }
        return 0;
    }

    public static String getStringKey17() {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return "\u06e7\u06e1\u06e6";
        }
        return null;
    }

    /**
     * Returns the folder cling's initial bottom padding, or 0 unless the guard is positive.
     */
    public static int getFolderInitPaddingBottom(Object obj) {
        if (RecentsSettingsGuard.getGuardValue() > 0) {
            return ((FolderCling) obj).getFolderInitPaddingBottom();
        }
        return 0;
    }

    public static String getStringKey18() {
        if (HotseatGuard.getGuardValue() < 0) {
            return "\u06e3\u06e5\u06e0";
        }
        return null;
    }

    /**
     * Returns a fixed tag string when the guard is positive, otherwise null.
     */
    public static String getUserTag() {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return "jdoe";
        }
        return null;
    }

    /**
     * Scales the text view vertically about its pivot, only when the compat level is positive.
     */
    public static void setTextScaleY(Object obj, float f) {
        if (getCompatLevel() > 0) {
            ((TextView) obj).setScaleY(f);
        }
    }

    public static void setViewEnabled(Object obj, boolean z) {
        if (RecentsSettingsGuard.getGuardValue() >= 0) {
            ((View) obj).setEnabled(z);
        }
    }

    /**
     * Returns the folder's app-predict preference key, or null unless the compat level is
     * positive.
     */
    public static String getAppPredictPreferenceKey(Object obj) {
        if (getCompatLevel() > 0) {
            return ((FolderInfo) obj).getAppPredictPreferenceKey();
        }
        return null;
    }

    public static String getStringKey19() {
        if (getCompatLevel() >= 0) {
            return "\u06e5\u06e1\u06e6";
        }
        return null;
    }

    public static float getViewScaleY(Object obj) {
        if (HotseatGuard.getGuardValue() <= 0) {
            return ((View) obj).getScaleY();
        }
        return 0.0f;
    }

    /**
     * Element.U8_4 describes four unsigned 8-bit channels per element, the layout of RGBA pixels.
     */
    public static Element createRgba8Element(Object obj) {
        if (getCompatLevel() >= 0) {
            return Element.U8_4((RenderScript) obj);
        }
        return null;
    }

    /**
     * Math.sqrt of a negative number gives NaN. When the guard is zero or below, it returns 0.0
     * instead.
     */
    public static double squareRoot(double d) {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return Math.sqrt(d);
        }
        return 0.0d;
    }

    /**
     * Delegates to clone_3 on the widget provider info when the guard is positive.
     */
    public static LauncherAppWidgetProviderInfo cloneWidgetProviderInfo(Object obj) {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return ((LauncherAppWidgetProviderInfo) obj).clone_3();
        }
        return null;
    }

    public static void setImageViewDrawable(Object obj, Object obj2) {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            ((ImageView) obj).setImageDrawable((Drawable) obj2);
        }
    }

    public static void setWorkSwitchLayoutVisibility(Object obj, int i, boolean z) {
        if (RecentsSettingsGuard.getGuardValue() >= 0) {
            ((FolderCling) obj).setWorkSwitchLayoutVisibility(i, z);
        }
    }

    public static String getStringKey20() {
        if (RecentsSettingsGuard.getGuardValue() > 0) {
            return "\u06df\u06e7\u06e5";
        }
        return null;
    }

    public static String getStringKey21() {
        if (HotseatGuard.getGuardValue() <= 0) {
            return "\u06e7\u06df\u06e4";
        }
        return null;
    }

    public static String getStringKey22() {
        if (getCompatLevel() > 0) {
            return "\u06e2\u06e1\u06e7";
        }
        return null;
    }

    /**
     * Padding is given in pixels, in the order left, top, right, bottom.
     */
    public static void setLayoutPadding(Object obj, int i, int i2, int i3, int i4) {
        if (RecentsSettingsGuard.getGuardValue() >= 0) {
            ((LinearLayout) obj).setPadding(i, i2, i3, i4);
        }
    }

    public static String getStringKey23() {
        if (HotseatGuard.getGuardValue() < 0) {
            return "\u06e2\u06e8\u06e8";
        }
        return null;
    }

    /**
     * Passes the flag to the folder info's setIsGridviewChildCountChanged.
     */
    public static void setGridviewChildCountChanged(Object obj, boolean z) {
        if (HotseatGuard.getGuardValue() <= 0) {
            ((FolderInfo) obj).setIsGridviewChildCountChanged(z);
        }
    }

    /**
     * Returns the advance width in pixels for the text with the paint's current size and typeface.
     */
    public static float measureText(Object obj, Object obj2) {
        if (RecentsSettingsGuard.getGuardValue() > 0) {
            return ((Paint) obj).measureText((String) obj2);
        }
        return 0.0f;
    }

    /**
     * Returns a key prefix ending in '=', or null when the guard is zero or below.
     */
    public static String getPersonalAssistantShortcutPrefix() {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return "personalAssistantIsOpenSynShortcut=";
        }
        return null;
    }

    public static String getStringKey24() {
        if (RecentsSettingsGuard.getGuardValue() > 0) {
            return "\u06e8\u06e3";
        }
        return null;
    }

    /**
     * AnimatorSet.end moves every child animation to its end value and fires end callbacks. This
     * only happens when the hotseat guard is negative.
     */
    public static void endAnimatorSet(Object obj) {
        if (HotseatGuard.getGuardValue() < 0) {
            ((AnimatorSet) obj).end();
        }
    }

    /**
     * Passes three transforms and the fraction f to the receiver's free-form lerp method.
     */
    public static void lerpTaskViewTransform(Object obj, Object obj2, Object obj3, Object obj4, float f) {
        if (getCompatLevel() >= 0) {
            ((TaskViewTransform) obj).lerpFreeFormTaskViewPropertiesInTaskViewTransform_New((TaskViewTransform) obj2, (TaskViewTransform) obj3, (TaskViewTransform) obj4, f);
        }
    }

    /**
     * Reads the f$0 field of that exact lambda type.
     */
    public static WidgetsVerticalAdapter getAdapterFromLambda(Object obj) {
        if (RecentsSettingsGuard.getGuardValue() >= 0) {
            return ((WidgetsVerticalAdapter$$ExternalSyntheticLambda0) obj).f$0;
        }
        return null;
    }

    public static boolean handleClipboardLongClick(Object obj) {
        if (HotseatGuard.getGuardValue() <= 0) {
            return ((SeekBarPreference_New) obj).handleClipBoardLongClickExportEvent();
        }
        return false;
    }

    /**
     * Returns the scaled maximum fling velocity in pixels per second.
     */
    public static int getMaxFlingVelocity(Object obj) {
        if (HotseatGuard.getGuardValue() < 0) {
            return ((ViewConfiguration) obj).getScaledMaximumFlingVelocity();
        }
        return 0;
    }

    public static void setWallImageBitmap(Object obj, Object obj2) {
        if (RecentsSettingsGuard.getGuardValue() >= 0) {
            ((ModsCenterWallView) obj).setImageBitmap((Bitmap) obj2);
        }
    }

    /**
     * ViewPropertyAnimator.setListener returns the same animator for chaining, and a null listener
     * removes the current one.
     */
    public static ViewPropertyAnimator setViewPropertyAnimatorListener(Object obj, Object obj2) {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return ((ViewPropertyAnimator) obj).setListener((Animator.AnimatorListener) obj2);
        }
        return null;
    }

    public static String getStringKey25() {
        if (HotseatGuard.getGuardValue() <= 0) {
            return "\u06e5\u06e6\u06df";
        }
        return null;
    }

    public static String getStringKey26() {
        if (HotseatGuard.getGuardValue() <= 0) {
            return "\u06e2\u06e1\u06e1";
        }
        return null;
    }

    /**
     * getChildAt returns null for an index outside the children.
     */
    public static View getLinearLayoutChildAt(Object obj, int i) {
        if (HotseatGuard.getGuardValue() < 0) {
            return ((LinearLayout) obj).getChildAt(i);
        }
        return null;
    }

    /**
     * performClick returns true when an attached OnClickListener was called.
     */
    public static boolean performViewClick(Object obj) {
        if (getCompatLevel() > 0) {
            return ((View) obj).performClick();
        }
        return false;
    }

    public static String getStringKey27() {
        if (HotseatGuard.getGuardValue() < 0) {
            return "\u06e4\u06e4\u06e2";
        }
        return null;
    }

    public static String getStringKey28() {
        if (RecentsSettingsGuard.getGuardValue() >= 0) {
            return "\u06e5\u06e4";
        }
        return null;
    }

    public static String getStringKey29() {
        if (RecentsSettingsGuard.getGuardValue() > 0) {
            return "\u06e7\u06e8\u06e1";
        }
        return null;
    }

    /**
     * Asks BlurUtilities whether the view supports a blurred widget background. It returns false
     * when the hotseat guard is positive.
     */
    public static boolean supportsWidgetBlur(Object obj) {
        if (HotseatGuard.getGuardValue() <= 0) {
            return BlurUtilities.supportWidgetBackgroundBlur((View) obj);
        }
        return false;
    }

    public static String getStringKey30() {
        if (getCompatLevel() > 0) {
            return "\u06e3\u06df\u06e7";
        }
        return null;
    }

    public static String getStringKey31() {
        if (HotseatGuard.getGuardValue() <= 0) {
            return "\u06e7\u06e2\u06e3";
        }
        return null;
    }

    /**
     * Returns the free-form task view's mAlphaBlendMaskView field.
     */
    public static AlphaBlendMaskView getFreeFormAlphaMaskView(Object obj) {
        if (LauncherCommonUtils.getGuardValue() >= 0) {
            return ((FreeFormTaskView) obj).mAlphaBlendMaskView;
        }
        return null;
    }

    public static String getStringKey32() {
        if (LauncherCommonUtils.getGuardValue() >= 0) {
            return "\u06e5\u06e6\u06e0";
        }
        return null;
    }

    /**
     * getDimensionPixelSize rounds to whole pixels, and a nonzero dimension yields at least one
     * pixel.
     */
    public static int getDimensionPixels(Object obj, int i) {
        if (getCompatLevel() >= 0) {
            return ((Resources) obj).getDimensionPixelSize(i);
        }
        return 0;
    }

    public static String getStringKey33() {
        if (LauncherCommonUtils.getGuardValue() >= 0) {
            return "\u06e8\u06e8\u06e1";
        }
        return null;
    }

    public static String getStringKey34() {
        if (LauncherCommonUtils.getGuardValue() > 0) {
            return "\u06e0\u06e0\u06e2";
        }
        return null;
    }

    /**
     * Like the other key getters, returns its fixed constant or null depending on one level check.
     */
    public static String getStringKey35() {
        if (getCompatLevel() >= 0) {
            return "\u06e5\u06e6\u06e6";
        }
        return null;
    }
}
