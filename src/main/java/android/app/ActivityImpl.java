/*
 * A per-activity hook that Activity calls on lifecycle and input events. Most events are forwarded
 * to an IInterceptor created in onCreate, and start and stop also report the package to
 * TurboSchedMonitor. onResume runs parental-control and access-control checks, then adds a drag
 * view that onPause removes. Both checks read the lifecycle transaction running on the main looper
 * and are skipped when it drives the activity to ON_STOP or beyond. Before onCreate, or without an
 * interceptor, forwarding does nothing.
 */
package android.app;

import android.app.servertransaction.ActivityLifecycleItem;
import android.app.servertransaction.ClientTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.HyperPackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.os.perfdebug.MessageMonitor;
import android.util.Log;
import android.view.Display;
import android.view.InputEventManagerStub;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImplStub;

import miui.contentcatcher.IInterceptor;
import miui.contentcatcher.InterceptorProxy;
import miui.hardware.input.overscroller.FlingEventReporter;
import miui.os.DeviceFeature;
import miui.turbosched.TurboSchedMonitor;
import miui.util.ReflectionUtils;

public class ActivityImpl implements ActivityStub {

    /**
     * Set at most once, in onCreate; stays null when InterceptorProxy.create returns null, which
     * every forwarding method checks.
     */
    private IInterceptor mInterceptor;
    private IBinder mToken;
    public static final int RESULT_DESTROYED_FINISH_SKIPED = 200;

    private static final String CARWITH_LAUNCHER_PACKAGE_NAME = "com.miui.car.launcher";
    private static final String CARWITH_PACKAGE_NAME = "com.miui.carlink";

    public boolean startActivity(Activity activity, Intent intent) {
        return false;
    }

    public void setRequestedOrientation(Activity activity, int requestedOrientation) {
    }

    public void onMultiWindowModeChanged(Activity activity, boolean isInMultiWindowMode, Configuration newConfig) {

    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    public void finish(Activity activity) {
    }

    public void onBackPressed(Activity activity) {
        InputEventManagerStub.getInstance().onBackPressed();
    }

    public void onRestart(Activity activity) {
    }

    /**
     * The package report is skipped when the activity has no component name.
     */
    public void onStart(Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.notifyActivityStart();
        }

        if(activity.getComponentName() != null){
            TurboSchedMonitor.getInstance().onCoreAppActivityStart(activity.getComponentName().getPackageName());
        }
     }

    /**
     * The interceptor is notified first, then parental control and access control are checked,
     * then the drag view is added.
     */
    public void onResume(Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.notifyActivityResume();
        }
        checkParentalControl(activity);
        checkAccessControl(activity);
        ViewRootImplStub.getInstance().addDragView(activity);
     }

    /**
     * Undoes the addDragView done in onResume for this activity's window root.
     */
    public void onPause(Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.notifyActivityPause();
        }
        ViewRootImplStub.getInstance().removeDragView(activity.getWindow().getDecorView().getViewRootImpl(), activity);
    }

    /**
     * targetState defaults to ON_RESUME. If the looper's MessageMonitor, fetched by reflection,
     * has a running message with a ClientTransaction carrying a lifecycle request, that target is
     * used. The check runs only for targets below ON_STOP, so a transaction that ends in ON_STOP
     * skips it. Any exception, including a failed cast of a message object that is not a
     * ClientTransaction, is logged and the default is kept.
     */
    public void checkAccessControl(Activity activity) {
        int targetState = ActivityLifecycleItem.ON_RESUME;
        try {
            MessageMonitor messageMonitor = ReflectionUtils.tryCallMethod(activity.getActivityThread().getHandler().getLooper(), "getMessageMonitor", MessageMonitor.class).get();
            if (messageMonitor != null) {
                Message message = messageMonitor.getRunningMessage();
                if (message != null && message.obj != null) {
                    ClientTransaction clientTransaction = (ClientTransaction) message.obj;
                    ActivityLifecycleItem stateRequest = clientTransaction.getLifecycleStateRequest();
                    if (stateRequest != null) {
                        targetState = stateRequest.getTargetState();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("ActivityImpl", "get life cycle exception", ex);
        }
        // When no "security" service is returned the check is skipped.
        miui.security.SecurityManager sr = (miui.security.SecurityManager)activity.getSystemService("security");
        if (targetState < ActivityLifecycleItem.ON_STOP && sr != null) {
            sr.checkAccessControl(activity, activity.getUserId());
        }
    }

    /**
     * Does nothing unless SUPPORT_PARENTAL_CONTROL is set. The target-state logic matches
     * checkAccessControl, but the message object is tested with instanceof before the cast, and
     * with no try/catch any exception from the lookup reaches the caller.
     */
    public void checkParentalControl(Activity activity) {
        if(!DeviceFeature.SUPPORT_PARENTAL_CONTROL) {
            return;
        }
        int targetState = ActivityLifecycleItem.ON_RESUME;
        MessageMonitor messageMonitor = ReflectionUtils.tryCallMethod(activity.getActivityThread().getHandler().getLooper(), "getMessageMonitor", MessageMonitor.class).get();
        if (messageMonitor != null) {
            Message message = messageMonitor.getRunningMessage();
            if (message != null && message.obj != null && message.obj instanceof ClientTransaction) {
                ClientTransaction clientTransaction = (ClientTransaction) message.obj;
                ActivityLifecycleItem stateRequest = clientTransaction.getLifecycleStateRequest();
                if (stateRequest != null) {
                    targetState = stateRequest.getTargetState();
                }
            }
        }
        HyperPackageManager sr = (HyperPackageManager)activity.getSystemService("HyperPackageManager");
        if (targetState < ActivityLifecycleItem.ON_STOP && sr != null) {
            sr.checkParentalControl(activity, activity.getUserId());
        }
    }

    /**
     * Besides the interceptor and TurboSchedMonitor, every stop publishes fling events through
     * FlingEventReporter.
     */
    public void onStop(Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.notifyActivityStop();
        }

        if(activity.getComponentName() != null){
            TurboSchedMonitor.getInstance().onCoreAppActivityStop(activity.getComponentName().getPackageName());
        }

        FlingEventReporter.getInstance().publishFlingEvent();
    }

    public void onDestroy(Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.notifyActivityDestroy();
        }
    }

    /**
     * The interceptor is built only when none exists, so a repeated onCreate reuses it; the token
     * is stored on every call.
     */
    public void onCreate(Activity activity, IBinder token) {
        if (mInterceptor == null) {
            mInterceptor = InterceptorProxy.create(activity);
        }
        if (mInterceptor != null) {
            mInterceptor.notifyActivityCreate();
        }
        mToken = token;
    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void notifyContentChange() {
        if (mInterceptor != null) {
            mInterceptor.notifyContentChange();
        }
    }

    @Override
    public void dispatchTouchEventForCatcher(MotionEvent event, View decorView, Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.dispatchTouchEvent(event, decorView, activity);
        }
    }

    @Override
    public void dispatchKeyEventForCatcher(KeyEvent event, View decorView, Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.dispatchKeyEvent(event, decorView, activity);
        }
    }

    public void setWebView(View webView, boolean isLoad) {
        if (mInterceptor != null) {
            mInterceptor.setWebView(webView, isLoad);
        }
    }

    @Override
    public void notifyWebView(View webView, boolean isLoad) {
        if (mInterceptor != null) {
            mInterceptor.notifyWebView(webView, isLoad);
        }
    }

    public boolean isSettingsInSplit() {
        return false;
    }

    /**
     * Active only when persist.sys.carlink.appwincast is "1" (default "0"). It returns true as
     * soon as any display is named CARWITH_LAUNCHER_PACKAGE_NAME or CARWITH_PACKAGE_NAME, whether
     * or not this activity is shown there.
     */
    public boolean isCarWithDisplay(Activity activity) {
        if("1".equals(SystemProperties.get("persist.sys.carlink.appwincast", "0"))) {
            DisplayManager dm = (DisplayManager)activity.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = dm.getDisplays();
            for (Display displayTmp : displays) {
                String displayName = displayTmp.getName();
                if (CARWITH_LAUNCHER_PACKAGE_NAME.equals(displayName) || CARWITH_PACKAGE_NAME.equals(displayName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
