/*
 * Registers a dynamic proxy as the accessibility listener for high-contrast text changes, calling
 * AccessibilityManager by reflection, and forwards each change to the launcher on the main thread.
 * One instance is built lazily, and the subclass is picked by SDK level. The subclass supplies the
 * listener interface, the callback name, the add and remove method names, and the add call's
 * argument types and values. Registration is posted to the given view's queue and then hops to a
 * background thread. Unregistration drops any pending registration from that view and posts the
 * removal to the background thread. mListenerProxy is the shared state: non-null means registered,
 * and both paths check it first.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.miui.home.launcher.common.BackgroundThread;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.launcher.utils.SdkVersion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class HighContrastTextStateChangeHelper {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile HighContrastTextStateChangeHelper sInstance;
    /**
     * Main-looper handler that receives launcher callbacks; subclasses also pass it, or an
     * executor that posts to it, into the add call.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    protected Class<?> mListenerClass;
    protected Object mListenerProxy;
    private AccessibilityManager mAccessibilityManager;
    /**
     * Runs first on the view's queue and then on a background thread. The proxy must be created
     * before the add call, because getAddListenerParams reads mListenerProxy. A second run while a
     * proxy exists only logs.
     */
    private Runnable mRegisterHighContrastTextRunnable = () -> BackgroundThread.post(() -> {
            if (mListenerProxy != null) {
                Log.w("HighContrastTextStateChangeHelper", "Listener already registered");
                return;
            }
            mListenerProxy = createHighContrastTextStateChangeListenerProxy(mListenerClass);
            ReflectUtils.invoke(AccessibilityManager.class, mAccessibilityManager,
                    getAddListenerMethodName(), void.class,
                    getAddListenerParamsType(),
                    getAddListenerParams());
            Log.w("HighContrastTextStateChangeHelper", "Listener registered successful");
        });

    /**
     * Calls the subclass's getHighContrastTextStateChangeListenerClass from the super constructor,
     * before subclass field initializers run. This works because both subclasses return a
     * reflective lookup and read no fields of their own.
     */
    protected HighContrastTextStateChangeHelper() {
        mAccessibilityManager = (AccessibilityManager) Application.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
        mListenerClass = getHighContrastTextStateChangeListenerClass();
    }

    public static HighContrastTextStateChangeHelper getInstance() {
        if (sInstance == null) {
            synchronized (HighContrastTextStateChangeHelper.class) {
                // Second check under the lock, so two threads racing past the first check still
                // create only one instance.
                if (sInstance != null) return sInstance;
                if (SdkVersion.ATLEAST_W) {
                    sInstance = new HighContrastTextStateHelperCompatAndroidW();
                } else {
                    sInstance = new HighContrastTextStateHelperCompatAndroidV();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null view registers nothing; otherwise registration waits until the view's queue runs the
     * shared runnable.
     */
    public void registerHighContrastTextStateChangeListener(View searchView) {
        if (searchView != null) {
            searchView.post(mRegisterHighContrastTextRunnable);
        }
    }

    public void unRegisterHighContrastTextStateChangeListener(View searchView) {
        if (searchView != null) {
            // Cancels a registration that was posted but has not run yet. The background removal
            // below is still posted, even when the view is null.
            searchView.removeCallbacks(mRegisterHighContrastTextRunnable);
        }
        BackgroundThread.post(() -> {
                if (mListenerProxy == null) {
                    Log.w("HighContrastTextStateChangeHelper", "Listener not registered or already unregistered");
                    return;
                }
                ReflectUtils.invoke(AccessibilityManager.class, mAccessibilityManager,
                        getRemoveListenerMethodName(),
                        void.class, new Class[]{mListenerClass}, new Object[]{mListenerProxy});
                // Clearing the proxy lets a later registration create and add a new one.
                mListenerProxy = null;
                Log.w("HighContrastTextStateChangeHelper", "Listener unregistered successful");
            });
    }

    protected abstract Class<?> getHighContrastTextStateChangeListenerClass();

    protected abstract String getHighContrastTextStateChangedMethodName();

    protected abstract String getAddListenerMethodName();

    protected abstract String getRemoveListenerMethodName();

    protected abstract Class[] getAddListenerParamsType();

    protected abstract Object[] getAddListenerParams();

    /**
     * The handler acts on three method names. The state-change callback posts
     * onHighContrastTextStateChanged to the main handler. hashCode returns a value fixed at
     * creation, and equals is reference identity. Any other method, toString included, returns
     * null.
     */
    protected Object createHighContrastTextStateChangeListenerProxy(Class<?> listenerClass) {
        return Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class[]{listenerClass}, new InvocationHandler() {
                    // Holds the identity hash of the invocation handler itself, not of the proxy,
                    // captured once when the handler is created.
                    private final AtomicInteger hashCode = new AtomicInteger(System.identityHashCode(this));

                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String methodName = method.getName();
                        Log.d("HighContrastTextStateChangeHelper", "method.getName is " + methodName);
                        if (getHighContrastTextStateChangedMethodName().equals(methodName)) {
                            BaseLauncher launcher = Application.getLauncher();
                            // With no launcher the change is dropped, not queued.
                            if (launcher == null) {
                                return null;
                            }
                            mHandler.post(() -> launcher.onHighContrastTextStateChanged());
                        } else if ("hashCode".equals(methodName)) {
                            return hashCode.get();
                        } else if ("equals".equals(methodName)) {
                            if (args == null || args.length != 1) {
                                return false;
                            } else {
                                // Reference identity, which matches the identity-based hashCode
                                // above.
                                return proxy == args[0];
                            }
                        }
                        return null;
                    }
                });
    }
}
