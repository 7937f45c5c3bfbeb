/*
 * Caches the global animator duration scale setting and reports whether animations are turned off.
 * Registering stores the context, attaches a main-looper observer to the setting and reads the
 * current value at once; each later change re-reads it through the stored context. isCloseAnimator
 * reads only the cached float, so before registration it sees the initial 1 and returns false.
 */
package com.miui.home.isolate;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

public class AnimatorDurationScaleHelper {
    private static Context mContext;
    private static float sAnimatorDurationScale = 1;
    /**
     * Callbacks arrive on the main thread, and mContext is assigned before the observer is
     * registered, so the re-read always has a context.
     */
    private static final ContentObserver sAnimatorDurationScaleObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            updateAnimatorDurationScale(mContext);
        }
    };

    public static void registerAnimatorDurationScaleObserver(Context context) {
        mContext = context;
        Log.d("AnimatorDurationScaleHelper","registerAnimatorDurationScaleObserver");
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("animator_duration_scale"), false, sAnimatorDurationScaleObserver);
        updateAnimatorDurationScale(context);
    }

    private static void updateAnimatorDurationScale(Context context) {
        // A missing setting falls back to 1, the normal animation speed.
        sAnimatorDurationScale = Settings.Global.getFloat(context.getContentResolver(),
                "animator_duration_scale", 1);
        Log.d("AnimatorDurationScaleHelper","sAnimatorDurationScale="+sAnimatorDurationScale);
    }

    public static boolean isCloseAnimator() {
        // This is an exact comparison with 0, so a reduced scale such as 0.5 still counts as
        // animations on.
        boolean isClose = sAnimatorDurationScale == 0;
        Log.d("AnimatorDurationScaleHelper","isCloseAnimator="+isClose);
        return isClose;
    }

}
