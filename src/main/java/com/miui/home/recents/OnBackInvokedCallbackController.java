/*
 * Drives a predictive back gesture against the system's back navigation. onBackStart fetches a
 * BackNavigationInfoWrapper once per gesture and passes the start event to its callback.
 * onBackProgressed relays progress events. The gesture ends in onBackCancelled or
 * onBackInvokedOrInjectBackKey, and both drop the wrapper so the next start fetches fresh info.
 * When the wrapper is missing or invalid at the end, a back key down and up is injected on the
 * application's display instead. executeRunnableAfterTransitionFinish separately asks StateManager
 * to force-stop a running open-from-home animation and hands it the runnable.
 */
package com.miui.home.recents;

import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.RemoteCallback;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.launcher.Application;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.launcher.utils.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class OnBackInvokedCallbackController {
    private final static String TAG = "OnBackInvokedCallbackController";
    private BackNavigationInfoWrapper mBackNavigationInfoWrapper;

    /**
     * Observer passed with every back navigation request; it only logs the result.
     */
    final RemoteCallback mNavigationObserver = new RemoteCallback(
            new RemoteCallback.OnResultListener() {
                @Override
                public void onResult(Bundle result) {
                    Log.d(TAG, "mNavigationObserver, onResult");
                }
            });

    public void onBackStart(Object backEvent) {
        // A wrapper still held means a gesture is in progress, so a second start is ignored
        // instead of replacing it.
        if (mBackNavigationInfoWrapper != null) {
            Log.d(TAG, "onBackStart, mBackNavigationInfoWrapper!=null, return");
            return;
        }
        // On releases that pass atLeastAndroidX, a reflective animation adapter is supplied; on
        // older ones null is passed.
        if (Utilities.atLeastAndroidX()) {
            mBackNavigationInfoWrapper = BackNavigationInfoWrapper.getBackNavigationInfo(
                    mNavigationObserver, createBackAnimationAdapter());
        } else {
            mBackNavigationInfoWrapper = BackNavigationInfoWrapper.getBackNavigationInfo(
                    mNavigationObserver, null);
        }
        // With no wrapper, progress and cancel events are ignored, and the gesture's end falls
        // back to injecting a back key.
        if (mBackNavigationInfoWrapper == null) {
            Log.d(TAG, "onBackStart, mBackNavigationInfoWrapper=null, return");
            return;
        }
        mBackNavigationInfoWrapper.getOnBackInvokedCallbackWrapper().onBackStarted(backEvent);
    }

    /**
     * Builds a BackAnimationAdapter by reflection around a dynamic proxy runner that does nothing,
     * then registers an empty list of supported animators. Returns null if any step throws or the
     * constructor yields null.
     */
    public static Object createBackAnimationAdapter() {
        try {
            Class<?> iBackAnimationRunnerClass = Class.forName("android.window.IBackAnimationRunner");
            Object backAnimationRunner = Proxy.newProxyInstance(iBackAnimationRunnerClass.getClassLoader(),
                    new Class[]{iBackAnimationRunnerClass}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // Every call made on the runner is ignored.
                            return null;
                        }
                    });
            Class<?> backAnimationAdapterClass = Class.forName("android.window.BackAnimationAdapter");
            Object backAnimationAdapter = ReflectUtils.createNewInstance(backAnimationAdapterClass, new Class[]
                            {iBackAnimationRunnerClass},
                    backAnimationRunner);
            if (backAnimationAdapter != null) {
                ReflectUtils.callObjectMethod(backAnimationAdapter, void.class, "updateSupportedAnimators",
                        new Class[]{ArrayList.class},
                        new ArrayList<>());
            } else {
                Log.e(TAG, "backAnimationAdapter == null");
            }
            return backAnimationAdapter;
        } catch (Exception e) {
            Log.e(TAG, "createBackAnimationAdapter" + e.getMessage());
            return null;
        }
    }

    public void onBackProgressed(Object progressEvent) {
        if (mBackNavigationInfoWrapper == null) {
            Log.d(TAG, "onBackProgressed, mBackNavigationInfoWrapper=null, return");
            return;
        }
        mBackNavigationInfoWrapper.getOnBackInvokedCallbackWrapper().onBackProgressed(progressEvent);
    }

    public void onBackCancelled() {
        if (mBackNavigationInfoWrapper == null) {
            Log.d(TAG, "onBackCancelled, mBackNavigationInfoWrapper=null, return");
            return;
        }
        // The callback hears the cancel first, then the navigation is reported as finished with
        // false, meaning back was not triggered.
        mBackNavigationInfoWrapper.getOnBackInvokedCallbackWrapper().onBackCancelled();
        mBackNavigationInfoWrapper.onBackNavigationFinished(false);
        mBackNavigationInfoWrapper = null;
    }

    public void onBackInvokedOrInjectBackKey(InputManager inputManager) {
        if (isOnBackInvokedValid()) {
            // Only a non-null wrapper that reports itself valid gets onBackInvoked and a true
            // finish; every other case goes to the key injection.
            mBackNavigationInfoWrapper.getOnBackInvokedCallbackWrapper().onBackInvoked();
            mBackNavigationInfoWrapper.onBackNavigationFinished(true);
        } else {
            // inject a back key if the callback is missing or invalid
            Log.d(TAG, "onBackInvokedOrInjectBackKey, onBackInvoked invalided, inject back key");
            Display display = Application.getInstance().getDisplay();
            if (display == null) {
                Log.d(TAG, "getDisplay is null");
                // The wrapper is also dropped on this early exit, so a failed injection still ends
                // the gesture.
                mBackNavigationInfoWrapper = null;
                return;
            }
            Utilities.injectKeyEventDownAndUp(inputManager, display.getDisplayId(),
                    KeyEvent.KEYCODE_BACK, 0L);
        }
        // Cleared on both paths so the next onBackStart fetches fresh navigation info.
        mBackNavigationInfoWrapper = null;
    }

    private boolean isOnBackInvokedValid() {
        return (mBackNavigationInfoWrapper != null) && mBackNavigationInfoWrapper.isValid();
    }

    /**
     * Returns true only when recents is initialized and the open-from-home animation is running;
     * the runnable then travels with a ForceStopTransitionEvent. On false nothing is sent and the
     * caller still holds the runnable.
     */
    public boolean executeRunnableAfterTransitionFinish(Runnable runnable) {
        Log.i(TAG, "executeRunnableAfterTransitionFinish hasRecentInit=" + StateManager.Companion.getInstance().hasRecentInit()
                + ", isOpenAnimRunning=" + StateManager.Companion.getInstance().isOpenFromHomeAnimRunning());
        if (StateManager.Companion.getInstance().hasRecentInit() && StateManager.Companion.getInstance().isOpenFromHomeAnimRunning()) {
            StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("executeRunnableAfterTransitionFinish",
                    false, false, runnable));
            return true;
        }
        return false;
    }
}
