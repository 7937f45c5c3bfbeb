/*
 * Answers split-screen layout questions using the SOSC event state held by IStateCenter and the
 * preload minimized size from SoscSplitScreenController. getInsetsBottom asks isTopLayout about
 * the current activity and shrinks the bottom system inset when it is true. isTopLayout measures
 * the full display through getRootBounds, and the last helpers only map plain integers.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.state.api.IStateCenter;
import com.miui.launcher.sosc.module.SoscEvent;

/*
 * SoscUtils used for multi window
 */
public class SoscUtils {
    private static String TAG = "Launcher.SoscUtils";

    public static int getInsetsBottom(WindowInsets windowInsets) {
        if (windowInsets == null) {
            Log.d(TAG, "insets is null");
            return 0;
        }
        SoscEvent soscEvent = IStateCenter.Companion.getInstance().getSoscEvent();
        int insetBottom = windowInsets.getSystemWindowInsetBottom();
        // In top layout the minimized size is subtracted and clamped at zero: inset 150 with
        // minimizedSize 100 gives 50, and inset 80 gives 0. A null activity counts as not top
        // layout, so the inset is kept.
        if (isTopLayout(ContextProvider.INSTANCE.getActivity())) {
            insetBottom = insetBottom >= soscEvent.minimizedSize
                    ? insetBottom - soscEvent.minimizedSize : 0;
        }
        return insetBottom;
    }

    /**
     * @return true: container is top layout
     */
    public static boolean isTopLayout(Context context) {
        if (context == null) {
            return false;
        }
        // Fold devices in large-screen mode are never treated as top layout, whatever the SOSC
        // event reports.
        if (DeviceConfigs.isInFoldDeviceLargeScreenMode(context)) {
            return false;
        }
        return IStateCenter.Companion.getInstance().getSoscEvent().isTopLayout(getRootBounds(context),
                SoscSplitScreenController.getInstance().getPreloadMinimizedSize());
    }

    public static boolean isBottomLayout() {
        return IStateCenter.Companion.getInstance().getSoscEvent()
                .isBottomLayout(SoscSplitScreenController.getInstance().getPreloadMinimizedSize());
    }

    private static Rect getRootBounds(Context context) {
        // Real metrics give the whole display size including system bars, returned as a rect
        // anchored at the origin.
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().
                getRealMetrics(outMetrics);
        return new Rect(0, 0, outMetrics.widthPixels, outMetrics.heightPixels);
    }

    /**
     * @return recents approach: stage coordinate of bounds
     */
    public static int getHalfSplitLaunchPosition(int stagePosition) {
        // stage position 0 maps to launch position 4, any other to 5
        return stagePosition == 0
                ? 4 : 5;
    }

    /**
     * True only for the values 0 and 1.
     */
    public static boolean isSoscTouchSingleApp(int touchMode) {
        return touchMode == 0 ||
                touchMode == 1;
    }
}
