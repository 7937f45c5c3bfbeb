package android.util;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OS multi-window adapter that adjusts apps shown in free-form windows: on a
 * plain phone no app is in one, so sizes and frames stay the display's, and the app lists are empty.
 */
public final class MiuiMultiWindowAdapter {

    private MiuiMultiWindowAdapter() {
    }

    public static List<String> getFreeformVideoWhiteListInSystem() {
        return new ArrayList<>();
    }

    public static List<String> getFixedRotationAppListInSystem() {
        return new ArrayList<>();
    }

    public static List<String> getRotationFromDisplayAppInSystem() {
        return new ArrayList<>();
    }

    public static List<String> getSensorDisableList() {
        return new ArrayList<>();
    }

    public static List<String> getForceLandscapeApplicationInSystem() {
        return new ArrayList<>();
    }

    public static List<String> getForceLandscapeApplication() {
        return new ArrayList<>();
    }

    public static List<String> getCvwUnsupportedFreeformWhiteList() {
        return new ArrayList<>();
    }

    public static List<String> getTopGameListInSystem() {
        return new ArrayList<>();
    }

    public static boolean isInTopGameList(String packageName) {
        return false;
    }

    public static boolean isInTopGameListInSystem(String packageName) {
        return false;
    }

    /** The cloud reports nothing, so the list stays the one given. */
    public static List<String> getListFromCloud(Context context, String module, List<String> list) {
        return list;
    }

    /** The app is not in a free-form window: its configuration stays as it is. */
    public static void updateFreeformConfiguration(Configuration configuration, String freeformPkg,
            Application application) {
    }

    public static void updateApplicationContext(Context context, Application application,
            Configuration configuration) {
    }

    /** The metrics stay the display's. */
    public static void getDisplayMetrics(DisplayMetrics displayMetrics, Configuration configuration) {
    }

    public static void getMetrics(Resources resources, DisplayMetrics displayMetrics) {
    }

    public static void getSize(Resources resources, Point outSize) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        outSize.set(dm.widthPixels, dm.heightPixels);
    }

    public static int getWidth(Resources resources, int cachedAppWidthCompat) {
        return cachedAppWidthCompat;
    }

    public static int getHeight(Resources resources, int cachedAppHeightCompat) {
        return cachedAppHeightCompat;
    }

    /** The surface background keeps its visibility: it is not in a free-form window. */
    public static void getSurfaceViewBackgroundVisibility(SurfaceView surfaceView,
            SurfaceControl.Transaction surfaceUpdateTransaction, SurfaceControl backgroundColorSurface,
            Resources resources, int currentOpacity, boolean forceBlack, String frameRatio) {
    }

    public static boolean isPrevent(View decor, int finalDispatchVisibility, ComponentName componentName,
            int windowMode) {
        return false;
    }

    /** The visible frame stays the one the window computed. */
    public static void getWindowVisibleDisplayFrame(Window window, Context context, Rect frame,
            ComponentName componentName) {
    }

    /** Sensor events go out as usual. */
    public static boolean checkReadyForDispatch(int motionEvent, SensorEvent event) {
        return true;
    }

    public static boolean interceptedForFreeForm(View window) {
        return false;
    }

    public static boolean setFreeformProperties(View decorView, MotionEvent event) {
        return false;
    }
}
