/*
 * Keeps a process-wide cached scale for transition animation durations. The value comes from the
 * global transition_animation_duration_ratio setting, is held to the range 0 to 1, and is then
 * multiplied by DeviceLevelUtils' device-level factor. The singleton reads the value when first
 * created, and registerAnimDurationRatioObserver keeps it current by recomputing on each setting
 * change on the main looper. Callers read the result through getAnimDurationRatio.
 */
package com.miui.home.recents;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.Application;

public class TransitionAnimDurationHelper {

    /**
     * Created lazily without locking; creating it reads settings through the launcher application,
     * which must already exist.
     */
    private static TransitionAnimDurationHelper sInstance;

    private float mAnimDurationRatio = 1.0f;
    private ContentObserver mAnimDurationRatioObserver;

    private TransitionAnimDurationHelper() {
        updateAnimDurationRatio();
    }

    /**
     * 获取 TransitionAnimDurationHelper 的实例对象
     */
    public static TransitionAnimDurationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TransitionAnimDurationHelper();
        }
        return sInstance;
    }

    public void registerAnimDurationRatioObserver(ContentResolver contentResolver) {
        if (mAnimDurationRatioObserver == null) {
            mAnimDurationRatioObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    updateAnimDurationRatio();
                }
            };
        }
        // Any earlier registration of the observer is removed first, so registering again does not
        // add a second one. The onChange call that follows reads the current value straight away.
        unregisterAnimDurationRatioObserver(contentResolver);
        contentResolver.registerContentObserver(Settings.Global.getUriFor("transition_animation_duration_ratio"),
                false, mAnimDurationRatioObserver);
        mAnimDurationRatioObserver.onChange(false);
    }

    public void unregisterAnimDurationRatioObserver(ContentResolver contentResolver) {
        try {
            // Any exception is swallowed, such as for an observer that was never registered, so
            // register can call this before its first registration.
            contentResolver.unregisterContentObserver(mAnimDurationRatioObserver);
        } catch (Exception ignored) {}
    }

    /**
     * Reads the duration ratio setting, clamps it to [0, 1] and applies the device level factor.
     */
    private void updateAnimDurationRatio() {
        ContentResolver contentResolver = Application.getLauncherApplication().getContentResolver();
        mAnimDurationRatio = Settings.Global.getFloat(contentResolver,
                "transition_animation_duration_ratio", 1.0f);
        // For example, a setting of 1.5 becomes 1.0 and -0.2 becomes 0.0; the product with the
        // device factor is not clamped again.
        mAnimDurationRatio = Math.min(1.0f, Math.max(0.0f, mAnimDurationRatio));
        setAnimDurationRatio();
        Log.w("TransitionAnimDurationHelper", "updateDurationRatio:mDurationRatio=" + mAnimDurationRatio);
    }

    private void setAnimDurationRatio() {
        // Must run once per read, after the clamp; a second call would compound, turning 0.5 with
        // a factor of 0.8 into 0.4 and then 0.32.
        mAnimDurationRatio = mAnimDurationRatio * DeviceLevelUtils.sDeviceLevelTransitionAnimRatio;
    }

    public float getAnimDurationRatio() {
        return mAnimDurationRatio;
    }

}
