/*
 * Shows the screen-locked toast at most once, until setHasShowScreenLockedToast(false) resets the
 * static flag. showDragDisableToast shows it only when the launcher reports the screen cells as
 * locked.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.miui.home.common.R;
import com.miui.home.isolate.Utils.LauncherUtilities;

public class LockScreenUtils {

    private static boolean sHasShowScreenLockedToast;

    public static void setHasShowScreenLockedToast(boolean hasShowScreenLockedToast) {
        sHasShowScreenLockedToast = hasShowScreenLockedToast;
    }

    public static void showDragDisableToast(Context context) {
        if (LauncherUtilities.isScreenCellsLocked()) {
            showScreenLockedToast(context);
        }
    }

    public static void showScreenLockedToast(Context context) {
        if (!sHasShowScreenLockedToast) {
            Toast.makeText(context, context.getResources().getString(R.string.screen_locked_toast), Toast.LENGTH_SHORT).show();
            // Marking the flag after showing is what suppresses repeats, and because the flag is
            // static it spans all contexts.
            setHasShowScreenLockedToast(true);
        }
    }
}
