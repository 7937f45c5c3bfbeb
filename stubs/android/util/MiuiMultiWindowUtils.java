package android.util;

import android.app.ActivityOptions;
import android.app.TaskInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Process;
import android.provider.MiuiSettings;
import android.view.HapticFeedbackConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OS multi-window helper: answers for a plain phone, which has no free-form or
 * desktop mode; a free-form window would take the whole display at scale 1, and the geometry
 * helpers compute from their arguments.
 */
public final class MiuiMultiWindowUtils {
    public static final float HOT_SPACE_OFFSITE = 0f;
    public static final boolean IS_FOLD_SCREEN_DEVICE = false;
    /** Old haptic ids that have a new id: none here, so lookups answer 0. */
    public static final SparseIntArray PREV_HAPTIC_FEEDBACK_ID_TO_NEW_ID = new SparseIntArray();

    public static final int SCREEN_TYPE_PHONE = 0;

    private static final Uri CLOUD_DATA_NOTIFY_URI =
            Uri.parse("content://com.android.settings.cloud.CloudSettings/cloud_all_data/notify");

    private MiuiMultiWindowUtils() {
    }

    public static boolean isTablet() {
        return miui.os.Build.IS_TABLET;
    }

    public static boolean isPadScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isWideScreen(Configuration configuration) {
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static int getScreenType(Context context) {
        return SCREEN_TYPE_PHONE;
    }

    public static boolean supportFreeform() {
        return false;
    }

    public static boolean multiFreeFormSupported(Context context) {
        return false;
    }

    public static boolean packageSupportFreeform(Context context, String packageName) {
        return false;
    }

    public static boolean isNormalFreeForm(Context context, String packageName, TaskInfo taskInfo) {
        return false;
    }

    public static int getMaxNumFreeformDesktopMode() {
        return 0;
    }

    /** Free-form launch options: none, as there is no free-form mode. */
    public static ActivityOptions getActivityOptions(Context context, String pkName, boolean useDefaultBounds) {
        return null;
    }

    public static ActivityOptions getActivityOptions(Context context, String pkName, boolean useDefaultBounds,
            boolean notUsePosition) {
        return null;
    }

    public static ActivityOptions getActivityOptions(Context context, String pkName, boolean useDefaultBounds,
            int launchTargetWindowingMode, int windowMode) {
        return null;
    }

    /** The bounds a free-form window gets: the whole display. */
    public static Rect getFreeformRect(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    public static RectF getPossibleBounds(Context context, boolean isHotSpaceTrigger, boolean isFreeformLandscape,
            String packageName, boolean isResizable) {
        return new RectF(getFreeformRect(context));
    }

    public static Rect getCustomFreeformRect(Context context, int id, int screenWidth, boolean isLandscapeFreeform,
            String packageName, boolean isResizeable, boolean desktopActive) {
        return getFreeformRect(context);
    }

    /** No free-form window exists, so there are no bounds to avoid. */
    public static void getAvoidFreeformBounds(Context context, Rect avoidFreeformBounds, String currentPackage,
            float freeformScale, Rect availableRect) {
        avoidFreeformBounds.setEmpty();
    }

    /** The area a free-form window may use: the non-decor size, below the cutout offset. */
    public static Rect getFreeFormAccessibleArea(Context context, int offsetCutoutTopHeightFromConfig,
            int nonDecorWidth, int nonDecorHeight, boolean desktopActive) {
        return new Rect(0, offsetCutoutTopHeightFromConfig, nonDecorWidth, nonDecorHeight);
    }

    public static Rect getFreeFormAccessibleArea(Context context, boolean isCameraVisibleInSplitScreen,
            int nonDecorWidth, int nonDecorHeight, boolean desktopActive) {
        return new Rect(0, 0, nonDecorWidth, nonDecorHeight);
    }

    public static float getOriFreeformScale(Context context, boolean isFreeformLandscape, boolean desktopActive) {
        return 1f;
    }

    public static float getOriFreeformScale(Context context, boolean isFreeformLandscape, boolean desktopActive,
            String packageName) {
        return 1f;
    }

    public static float getFreeFormScale(Context context, boolean isFreeformLandscape, boolean desktopActive,
            int appType, boolean isResizeable) {
        return 1f;
    }

    public static float getMiniFreeformScale(Context context, boolean isFreeformLandscape, Rect bounds,
            String currentPackage) {
        return 1f;
    }

    public static float getScalingMaxValue(Context context, boolean isFreeformLandscape, boolean desktopActive) {
        return 1f;
    }

    public static float getScalingMinValue(boolean isLandscape, boolean desktopActive) {
        return 1f;
    }

    /**
     * Moves src off dst, below it or else above it, while staying inside avoidTo; src stays where it
     * is when neither place fits.
     */
    public static void avoidAsPossible(Rect src, Rect dst, Rect avoidTo) {
        if (!Rect.intersects(src, dst)) {
            return;
        }
        if (dst.bottom + src.height() <= avoidTo.bottom) {
            src.offsetTo(src.left, dst.bottom);
        } else if (dst.top - src.height() >= avoidTo.top) {
            src.offsetTo(src.left, dst.top - src.height());
        }
    }

    /**
     * Fits reviewBounds, drawn at scalingFactor, into stableBounds: lowers the scale until the scaled
     * window fits, moves the window inside, writes it to outBounds and answers the scale used.
     */
    public static float reviewFreeFormBounds(Rect outBounds, Rect reviewBounds, float scalingFactor,
            Rect stableBounds) {
        float scale = scalingFactor;
        if (reviewBounds.width() > 0 && reviewBounds.height() > 0) {
            scale = Math.min(scale, Math.min((float) stableBounds.width() / reviewBounds.width(),
                    (float) stableBounds.height() / reviewBounds.height()));
        }
        outBounds.set(reviewBounds);
        int scaledWidth = (int) (reviewBounds.width() * scale + 0.5f);
        int scaledHeight = (int) (reviewBounds.height() * scale + 0.5f);
        int left = Math.max(stableBounds.left, Math.min(outBounds.left, stableBounds.right - scaledWidth));
        int top = Math.max(stableBounds.top, Math.min(outBounds.top, stableBounds.bottom - scaledHeight));
        outBounds.offsetTo(left, top);
        return scale;
    }

    public static boolean isOrientationLandscape(int orientation) {
        return ActivityInfo.isFixedOrientationLandscape(orientation);
    }

    public static boolean isOrientationPortrait(int orientation) {
        return ActivityInfo.isFixedOrientationPortrait(orientation);
    }

    /** The aspect ratio the OS set for the package: none, so 0. */
    public static float getRequestedAspectRatio(String packageName) {
        return 0f;
    }

    public static List<String> getDesktopModeLaunchFullscreenAppList() {
        return new ArrayList<>();
    }

    public static List<String> getDesktopModeLaunchFullscreenAppListInSystem() {
        return new ArrayList<>();
    }

    public static List<String> getDesktopModeLaunchFullscreenNotHideOtherAppList() {
        return new ArrayList<>();
    }

    public static List<String> getAbnormalFreeformBlackList(boolean needSystem) {
        return new ArrayList<>();
    }

    public static List<String> getAbnormalFreeformWhiteList(boolean needSystem) {
        return new ArrayList<>();
    }

    public static int getEnableAbnormalFreeFormDebug(boolean needSystem) {
        return 0;
    }

    public static boolean isEnableAbnormalFreeform(String packageName, Context context,
            List<String> freeformBlackList, List<String> freeformWhiteList, int enableAbnormalFreeformDebug) {
        return false;
    }

    public static ArrayList<String> getListAboutSupportCvwLevelHorizontal() {
        return new ArrayList<>();
    }

    public static ArrayList<String> getListAboutSupportCvwLevelVertical() {
        return new ArrayList<>();
    }

    public static ArrayList<String> getListAboutSupportCvwLevelFull() {
        return new ArrayList<>();
    }

    public static ArrayList<String> getListAboutUnsupportCvwLevelFull() {
        return new ArrayList<>();
    }

    public static String getMultiwindowNotSupportCvwString(Context context) {
        return "";
    }

    public static Uri getCloudDataNotifyUri() {
        return CLOUD_DATA_NOTIFY_URI;
    }

    public static String getCloudDataString(Context context, String module, String attr, String defValue) {
        return MiuiSettings.SettingsCloudData.getCloudDataString(context.getContentResolver(), module, attr, defValue);
    }

    /** Total memory in whole gigabytes, rounded up. */
    public static int getTotalMem() {
        long gb = 1024L * 1024L * 1024L;
        return (int) ((Process.getTotalMemory() + gb - 1) / gb);
    }

    public static int getHapticNormal() {
        return HapticFeedbackConstants.VIRTUAL_KEY;
    }

    /** Calls the named method of target whose parameter count matches args; null when none runs. */
    public static Object invoke(Object target, String methodName, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (ReflectiveOperationException | IllegalArgumentException e) {
                        Log.w("MiuiMultiWindowUtils", "invoke " + methodName + " failed", e);
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /** Calls a static method by its parameter types; null when it is missing or fails. */
    public static <T> T callStaticObjectMethod(Class<?> clazz, Class<T> returnClazz, String methodName,
            Class<?>[] parameterTypes, Object... args) {
        try {
            Method m = clazz.getDeclaredMethod(methodName, parameterTypes);
            m.setAccessible(true);
            return returnClazz.cast(m.invoke(null, args));
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w("MiuiMultiWindowUtils", "call " + methodName + " failed", e);
            return null;
        }
    }
}
