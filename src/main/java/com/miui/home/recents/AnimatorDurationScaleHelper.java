/*
 * Caches the system animator duration scale and reports whether animations are turned off.
 * Registering observes that global setting, reads it once and rereads it on each change, delivered
 * on the main looper. Until registration the cached scale stays at 1.
 */
package com.miui.home.recents;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.miui.home.launcher.Application;

public class AnimatorDurationScaleHelper {

    private static float sAnimatorDurationScale = 1;

    private static final ContentObserver sAnimatorDurationScaleObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            updateAnimatorDurationScale();
        }
    };

    public static void registerAnimatorDurationScaleObserver() {
        Log.d("AnimatorDurationScaleHelper", "registerAnimatorDurationScaleObserver");
        Application.getInstance().getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE), false, sAnimatorDurationScaleObserver);

        // Read now because the observer fires only on later changes.
        updateAnimatorDurationScale();
    }

    private static void updateAnimatorDurationScale() {
        sAnimatorDurationScale = Settings.Global.getFloat(Application.getInstance().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
        Log.d("AnimatorDurationScaleHelper", "sAnimatorDurationScale=" + sAnimatorDurationScale);
    }

    public static boolean isCloseAnimator() {
        // Only an exact scale of 0 counts as closed, so 0.5 still animates.
        final boolean closeAnimator = sAnimatorDurationScale == 0;
        Log.d("AnimatorDurationScaleHelper", "isCloseAnimator=" + closeAnimator);
        return closeAnimator;
    }

}
