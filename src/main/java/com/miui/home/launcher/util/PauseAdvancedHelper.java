/*
 * Turns a system "pause advanced" state on and off for packages on a configured list, but only
 * while music is playing. All checks and changes of the shared static flag run inside runnables
 * posted to the UI-thread handler, so they execute one at a time in post order. A set request
 * while the flag is already on turns it off instead, so repeated calls alternate between setting
 * and clearing.
 */
package com.miui.home.launcher.util;

import com.miui.home.common.multithread.UiThreadHelper;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.Set;

import com.android.hideapi.ActivityTaskManagerExpose;
import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.home.common.utils.PackageResourceUtils;
import com.miui.home.launcher.Application;

public class PauseAdvancedHelper {
    /**
     * True while a set call is in effect; read and written only inside runnables posted to the
     * UI-thread handler.
     */
    private static boolean sIsSetPauseAdvanced = false;
    /**
     * Packages whose front page enters picture-in-picture and sets user leaving late, so a pause
     * user leaving set for them is undone when the gesture goes home. None is known here.
     */
    public static final Set<String> FRONT_PAGE_ENTER_PIP_DELAY_SET_USER_LEAVE = Collections.emptySet();

    private static boolean needPauseAdvance(String packageName) {
        // A null or empty package name yields false without consulting the list.
        boolean result = !TextUtils.isEmpty(packageName) && PackageResourceUtils.getInstance().getNeedPauseAdvancedList().contains(packageName);
        Log.d("PauseAdvancedHelper", "needPauseAdvance=" + result + "   packageName=" + packageName);
        return result;
    }

    /**
     * The log inside the runnable reads `runningTaskIds[0]`, so the array must have at least one
     * element.
     */
    public static void setPauseAdvanced(final String packageName, final int[] runningTaskIds, final boolean resume) {
        if (!needPauseAdvance(packageName)) {
            return;
        }
        UiThreadHelper.getHandler(Application.getLauncherApplication()).post(() -> {
            boolean isMusicActive = ((AudioManager) Application.getLauncherApplication().getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
            Log.d("PauseAdvancedHelper", "setPauseAdvanced isMusicActive = " + isMusicActive + "   mIsSetPauseAdvanced = " + sIsSetPauseAdvanced
                    + "   runningTaskIds = " + runningTaskIds[0]);
            // With no music active the runnable does nothing. When the flag is already set, the
            // unset request is posted as a further runnable, so it runs after this one finishes.
            if (isMusicActive) {
                if (!sIsSetPauseAdvanced) {
                    ActivityTaskManagerExpose.getService().invokeSetPauseAdvanced(runningTaskIds, resume);
                    sIsSetPauseAdvanced = true;
                } else {
                    unSetPauseAdvanced(false);
                }
            }
        });
    }

    public static void unSetPauseAdvanced(boolean resume) {
        // The stack of the caller is attached to the log only when the debug helper returns a
        // throwable.
        Log.d("PauseAdvancedHelper", "unSetPauseAdvanced resume = " + resume, KtUtilsKt.newThrowableIfDebug());
        UiThreadHelper.getHandler(Application.getLauncherApplication()).post(() -> {
            Log.d("PauseAdvancedHelper", "unSetPauseAdvanced resume = " + resume + "   mIsSetPauseAdvanced = " + sIsSetPauseAdvanced);
            // Does nothing when no set is in effect, so repeated unset calls are harmless.
            if (sIsSetPauseAdvanced) {
                ActivityTaskManagerExpose.getService().unSetPauseAdvanced(resume);
                sIsSetPauseAdvanced = false;
            }
        });
    }
}
