/*
 * Keeps a local copy of the system gesture exclusion region for the default display and answers
 * whether a touch falls inside it. The constructor registers a binder callback with the window
 * manager service by reflection. The system then pushes region updates to that callback on a
 * binder thread, while touch code reads the region. Both sides lock on the same Region object, so
 * a reader never sees a half-written update.
 */
package com.miui.home.recents;

import android.content.Context;
import android.graphics.Region;
import android.util.Log;
import android.view.ISystemGestureExclusionListener;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.miui.home.launcher.Application;
import com.miui.launcher.utils.ReflectUtils;

public class SystemGestureExclusionListener {
    private final static String TAG = SystemGestureExclusionListener.class.getSimpleName();
    private int mDisplayId;
    /**
     * The lock object is this instance itself, so it is filled in place and never reassigned. It
     * stays empty until the first callback, so every query returns false until then.
     */
    private Region mBackGestureExcludedRegion = new Region();
    private ISystemGestureExclusionListener mGestureExclusionListener = new ISystemGestureExclusionListener.Stub() {
        @Override
        public void onSystemGestureExclusionChanged(int displayId, Region systemGestureExclusion, Region systemGestureExclusionUnrestricted) {
            // Updates for other displays are ignored. Only the restricted region is kept; the
            // unrestricted one is only logged.
            if(displayId == mDisplayId){
                Log.d(TAG,"onSystemGestureExclusionChanged: systemGestureExclusion = " + systemGestureExclusion
                    + ", systemGestureExclusionUnrestricted = " + systemGestureExclusionUnrestricted);
                synchronized (mBackGestureExcludedRegion) {
                    mBackGestureExcludedRegion.set(systemGestureExclusion);
                }
            }
        }
    };
    private WindowManager mWindowManager = (WindowManager) Application.getInstance().getSystemService(Context.WINDOW_SERVICE);

    public SystemGestureExclusionListener() {
        // If the service is missing, nothing is registered and mDisplayId keeps its default of 0.
        if(mWindowManager != null){
            mDisplayId = mWindowManager.getDefaultDisplay().getDisplayId();
            this.registerGestureExclusionListener();
        }
    }

    public boolean isWithinExclusionRegion(MotionEvent event){
        // Raw screen coordinates are truncated toward zero to match the integer Region, so 10.9
        // becomes 10.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        synchronized (mBackGestureExcludedRegion) {
            return mBackGestureExcludedRegion.contains(x, y);
        }
    }

    private void registerGestureExclusionListener(){
        registerOrUnregisterGestureExclusionListener(WindowManagerGlobalField.registerSystemGestureExclusionListener);
    }

    public void unregisterGestureExclusionListener(){
        registerOrUnregisterGestureExclusionListener(WindowManagerGlobalField.unregisterSystemGestureExclusionListener);
    }

    // Calls the hidden window manager service method by reflection with this listener and the display id.
    private void registerOrUnregisterGestureExclusionListener(String methodName) {
        try {
            Class<?> clazz = ReflectUtils.getClass("android.view.WindowManagerGlobal");
            // A static method is invoked, so the target instance is null.
            Object service = ReflectUtils.invokeObject(clazz, null, WindowManagerGlobalField.getWindowManagerService, clazz, null);
            ReflectUtils.invokeObject(service.getClass(), service, methodName, service.getClass(), new Class[]{ISystemGestureExclusionListener.class, int.class}, mGestureExclusionListener, mDisplayId);
        } catch (Exception e){
            Log.e(TAG, "Failed to register gesture exclusion listener", e);
        }
    }

    /**
     * Holds the hidden method names passed to the reflection calls.
     */
    private static class WindowManagerGlobalField {
        public static final String getWindowManagerService = "getWindowManagerService";
        public static final String registerSystemGestureExclusionListener = "registerSystemGestureExclusionListener";
        public static final String unregisterSystemGestureExclusionListener = "unregisterSystemGestureExclusionListener";
    }
}
