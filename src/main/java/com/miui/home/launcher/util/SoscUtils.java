/*
 * Helpers that read the current split-screen state from the launcher's sosc controller. They trim
 * bottom insets, classify the layout as top or bottom, and map a touch result to a launch
 * position.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.launcher.sosc.module.SoscEvent;

public class SoscUtils {

    private static String TAG = "Launcher.SoscUtils";

    public static int getInsetsBottom(WindowInsets insets) {
        if (insets == null) {
            Log.d(TAG, "insets is null");
            return 0;
        }
        // Fetched before the layout check; its minimizedSize is used only when the top layout
        // applies.
        SoscEvent soscEvent = LauncherSoscController.getInstance().getSoscEvent();
        int bottom = insets.getSystemWindowInsetBottom();

        // 处于上方布局时，从底部 insets 中扣除最小化区域的高度
        if (SoscUtils.isTopLayout(Application.getLauncher())) {
            int minimizedSize = soscEvent.minimizedSize;
            // Clamped at zero: bottom 120 and minimizedSize 80 give 40, while bottom 50 gives 0.
            return bottom >= minimizedSize ? bottom - minimizedSize : 0;
        }
        return bottom;
    }

    public static boolean isTopLayout(Context context) {
        // A null context, such as a missing launcher passed in from getInsetsBottom, counts as not
        // top layout.
        if (context == null) {
            return false;
        }
        return LauncherSoscController.getInstance().getSoscEvent().isTopLayout(getRootBounds(context),
                SoscSplitScreenController.getInstance().getPreloadMinimizedSize());
    }

    public static boolean isBottomLayout() {
        return LauncherSoscController.getInstance().getSoscEvent().isBottomLayout(
                SoscSplitScreenController.getInstance().getPreloadMinimizedSize());
    }

    private static Rect getRootBounds(Context context) {
        // Uses the real display size, so system bar areas are included in the bounds compared
        // against the layout.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealMetrics(displayMetrics);
        return new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int getHalfSplitLaunchPosition(int userTouchResult) {
        // 0 maps to 4; every other value, including negatives, maps to 5.
        return userTouchResult == 0 ? 4 : 5;
    }

    public static boolean isSoscTouchSingleApp(int userTouchResult) {
        return userTouchResult == 0 || userTouchResult == 1;
    }
}
