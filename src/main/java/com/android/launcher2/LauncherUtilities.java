/*
 * Holds drawing objects and screen metrics that the static block sets up once from the system
 * Resources. It also provides two helpers. One lists the activities that resolve an intent and can
 * drop this app's own launcher entry points from that list. The other asks, through reflection,
 * whether an object reports hardware acceleration.
 */
package com.android.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.Log;

import com.miui.home.util.DeviceFeatures;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public final class LauncherUtilities {
    private static final Paint bitmapPaint;
    private static final Paint outlinePaint;
    private static final Paint tintPaint;
    private static final Paint shadowPaint;
    private static final Rect tempRect;
    private static final Canvas drawCanvas;
    /**
     * This and the next three values are final and come from Resources.getSystem() at class load,
     * so they keep the display metrics seen at that moment.
     */
    static final int screenDensityDpi;
    static final float screenDensity;
    public static final int screenWidth;
    public static final int screenHeight;
    static int[] colorPalette;
    static int colorIndex;
    private static Resources systemResources;

    static {
        bitmapPaint = new Paint();
        outlinePaint = new Paint();
        tintPaint = new Paint();
        shadowPaint = new Paint();
        tempRect = new Rect();
        drawCanvas = new Canvas();
        // PaintFlagsDrawFilter clears DITHER_FLAG and sets FILTER_BITMAP_FLAG on every paint drawn
        // through this canvas, so scaled bitmaps are filtered.
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(
                Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        colorPalette = new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF };
        colorIndex = 0;
        systemResources = Resources.getSystem();

        screenDensityDpi = systemResources.getDisplayMetrics().densityDpi;
        screenDensity = systemResources.getDisplayMetrics().density;
        screenWidth = systemResources.getDisplayMetrics().widthPixels;
        screenHeight = systemResources.getDisplayMetrics().heightPixels;

        if (DeviceFeatures.isIcsOrLater()) {
        }
    }

    /**
     * Returns the list from the PackageManager, edited in place. With excludeLauncher false or a
     * null list, nothing is filtered.
     */
    public static List queryActivitiesExcludingLauncher(Context context, Intent intent, int flags,
            boolean excludeLauncher) {
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resultInfos = pm.queryIntentActivities(intent, flags);

        if (excludeLauncher && resultInfos != null) {
            // Removing through the iterator lets entries be dropped during the walk without a
            // ConcurrentModificationException.
            Iterator<ResolveInfo> it = resultInfos.iterator();
            while (it.hasNext()) {
                ResolveInfo ti = it.next();
                // Both the package and the class name must match, so activities with the same name
                // in other packages stay in the list.
                if (ti.activityInfo.packageName.equals(context.getPackageName())) {
                    if ("com.android.launcher2.Launcher".equals(ti.activityInfo.name)
                            || "com.miui.mihom.MiHomeMainActivity".equals(ti.activityInfo.name)) {
                        it.remove();
                    }
                }
            }
        }

        return resultInfos;
    }

    /**
     * Looks up a public no-argument isHardwareAccelerated method on clazz and invokes it on
     * object. The result is true only when the call returns Boolean true. A missing method is
     * silently treated as false; other reflection failures are logged and also yield false.
     */
    public static boolean checkHardwareAccelerated(Object object, Class clazz) {
        boolean isAccelerated = false;
        try {
            Method method = clazz.getMethod("isHardwareAccelerated");
            if (method != null) {
                isAccelerated = method.invoke(object).equals(true);
            }
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
            Log.e("Launcher.Utilities", "IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.e("Launcher.Utilities", "IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            Log.e("Launcher.Utilities", "InvocationTargetException", e);
        }
        return isAccelerated;
    }

}
