/*
 * Obtains back-navigation info from the activity task manager by reflection and unpacks the two
 * callbacks it carries. getBackNavigationInfo invokes startBackNavigation and returns a wrapper
 * even when the call yields null. The constructor pulls the invoked-callback and the done-callback
 * out of the info once, so later calls reuse them. Callers check isValid before relying on the
 * info, and report the end of the gesture through onBackNavigationFinished.
 */
package com.miui.home.recents;

import android.os.Bundle;
import android.os.RemoteCallback;
import android.util.Log;

import com.miui.launcher.utils.ReflectUtils;

import miui.app.ActivityTaskManagerExpose;

public class BackNavigationInfoWrapper {
    private static final String TAG = BackNavigationInfoWrapper.class.getSimpleName();
    /**
     * Parameter types for the reflective startBackNavigation lookup; the varargs passed to
     * getBackNavigationInfo must follow this order, a RemoteCallback then a BackAnimationAdapter.
     */
    private static final Class[] START_BACK_NAVIGATION_PARAMS = new Class[] {
           ReflectUtils.getClass(RemoteCallback.class.getName()),
           ReflectUtils.getClass("android.window.BackAnimationAdapter")
    };
    private RemoteCallback mOnBackNavigationDone;
    private OnBackInvokedCallbackWrapper mOnBackInvokedCallbackWrapper;
    private Object mBackNavigationInfo;

    public BackNavigationInfoWrapper(Object backNavigationInfo) {
        mBackNavigationInfo = backNavigationInfo;
        mOnBackInvokedCallbackWrapper = new OnBackInvokedCallbackWrapper(getBackInvokedCallbackFromInfo(backNavigationInfo));
        mOnBackNavigationDone = getOnBackNavigationDoneFromInfo(backNavigationInfo);
    }

    /**
     * Reads the field directly rather than through a getter; a null info gives null, which makes
     * onBackNavigationFinished send nothing.
     */
    private RemoteCallback getOnBackNavigationDoneFromInfo(Object backNavigationInfo) {
        if (backNavigationInfo == null) {
            Log.d(TAG, "getOnBackNavigationDoneFromInfo, info=null");
            return null;
        }
        Class cls = ReflectUtils.getClass("android.window.BackNavigationInfo");
        RemoteCallback callback = (RemoteCallback) ReflectUtils.getFieldValue(cls, backNavigationInfo,
                "mOnBackNavigationDone", RemoteCallback.class.toString());
        Log.d(TAG, "getOnBackNavigationDoneFromInfo, callback=" + callback);
        return callback;
    }

    /**
     * Reports the outcome through the done-callback as a Bundle whose "NavigationFinished" flag
     * carries triggerBack; nothing is sent if no callback was extracted.
     */
    public void onBackNavigationFinished(boolean triggerBack) {
        Log.d(TAG, "onBackNavigationFinished, mOnBackNavigationDone=" + mOnBackNavigationDone + ", triggerBack=" + triggerBack);
        if (mOnBackNavigationDone != null) {
            final Bundle result = new Bundle();
            result.putBoolean("NavigationFinished", triggerBack);
            mOnBackNavigationDone.sendResult(result);
        }
    }

    public static BackNavigationInfoWrapper getBackNavigationInfo(Object... params) {
        Class cls = ReflectUtils.getClass("android.app.IActivityTaskManager");
        Object info = ReflectUtils.invokeObject(cls,
                ActivityTaskManagerExpose.getService().unbox(),
                "startBackNavigation",
                ReflectUtils.getClass("android.window.BackNavigationInfo"),
                START_BACK_NAVIGATION_PARAMS,
                params);
        Log.d(TAG, "getBackNavigationInfo, info=" + info);
        return new BackNavigationInfoWrapper(info);
    }

    public OnBackInvokedCallbackWrapper getOnBackInvokedCallbackWrapper() {
        return mOnBackInvokedCallbackWrapper;
    }

    /**
     * Calls getOnBackInvokedCallback reflectively with no arguments; a null info gives null, and
     * that null is still handed to the OnBackInvokedCallbackWrapper.
     */
    private Object getBackInvokedCallbackFromInfo(Object info) {
        if (info == null) {
            Log.d(TAG, "getBackInvokedCallbackFromInfo, mBackNavigationInfo is null");
            return null;
        }
        Class cls = ReflectUtils.getClass("android.window.BackNavigationInfo");
        Class onBackCallbackClass = ReflectUtils.getClass(
                "android.window.IOnBackInvokedCallback");
        Object backInvokedCallback = ReflectUtils.invokeObject(cls, info, "getOnBackInvokedCallback", onBackCallbackClass, null);
        Log.d(TAG, "getBackInvokedCallbackFromInfo, callback=" + backInvokedCallback);
        return backInvokedCallback;
    }

    public boolean isValid() {
        return mBackNavigationInfo != null;
    }
}
