/*
 * Hands a downward drag on the home screen to the system status bar. On ACTION_DOWN,
 * canInterceptTouch decides once whether this gesture may be taken. During moves, a single-pointer
 * drag that travels down more than mTouchSlop and further down than sideways is turned into a down
 * event, forwarded and claimed. After that, onControllerTouchEvent forwards each event until up or
 * cancel, which undoes the touch block and window flag set at claim time. Events are copied and
 * posted to a handler on the background looper, which passes them to the system UI proxy and
 * recycles each copy.
 */
package com.miui.home.launcher.uioverrides;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.GlobalSearchUtil;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.util.SwipeTouchController;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.MiuiSystemUiProxyWrapper;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.PullVerticalEvent;

import miui.os.Build;

public class StatusBarSwipeController implements SwipeTouchController {
    protected final BaseLauncher mLauncher;
    /**
     * Twice the platform's scaled touch slop, used both as the downward distance that starts a
     * claim and as the sideways distance that cancels one.
     */
    private final float mTouchSlop;

    /**
     * Bound to the background thread's looper, so the proxy call runs there rather than on the
     * thread that delivers the touch.
     */
    private Handler mHandler = new DispatchTouchHandler(BackgroundThread.getHandler().getLooper());
    private boolean mCanIntercept;
    /**
     * True from the claim until up or cancel; tackEvent skips tracking while it is set, and
     * isDispatchingToStatusBar exposes it.
     */
    private boolean mIsDispatchingToStatusBar = false;
    private boolean mDisallowIntercept;
    private final SparseArray<PointF> mDownEventsPosition;

    public StatusBarSwipeController(BaseLauncher launcher) {
        mLauncher = launcher;
        ViewConfiguration configuration = ViewConfiguration.get(launcher);
        // For example, a scaled slop of 8 px gives a threshold of 16 px.
        float slop = configuration.getScaledTouchSlop() * 2;
        mTouchSlop = slop;
        mDownEventsPosition = new SparseArray<>();
    }

    private void dispatchTouchToStatusBar(MotionEvent ev) {
        // The event is copied because the caller keeps the original, and the handler recycles the
        // copy; the message what value 1 is not read by the handler.
        Message.obtain(mHandler, 1, MotionEvent.obtain(ev)).sendToTarget();
    }

    @Override
    public void requestDisallowInterceptTouchEventHorizontal(boolean disallow) {
        // horizontal requests are ignored
    }

    @Override
    public void requestDisallowInterceptTouchEventVertical(boolean disallow) {
        mDisallowIntercept = disallow;
    }

    @Override
    public final boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (mDisallowIntercept) {
            return false;
        }
        int action = ev.getActionMasked();
        int pointerIndex = ev.getActionIndex();
        int pointerId = ev.getPointerId(pointerIndex);
        if (action == MotionEvent.ACTION_DOWN) {
            mCanIntercept = canInterceptTouch(ev);
            if (!mCanIntercept) {
                return false;
            } else {
                mDownEventsPosition.put(pointerId, new PointF(ev.getX(), ev.getY()));
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            mDownEventsPosition.put(pointerId, new PointF(ev.getX(pointerIndex), ev.getY(pointerIndex)));
        }

        // A refusal at down, or a sideways cancel earlier in the gesture, ends all further checks
        // until the next down.
        if (!mCanIntercept) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            PointF pointF = mDownEventsPosition.get(pointerId);
            if (pointF == null) {
                Log.d("StatusBarController", "pull status bar error");
                return false;
            }
            float yDist = ev.getY(pointerIndex) - pointF.y;
            float xDist = ev.getX(pointerIndex) - pointF.x;
            // With a slop of 16 and a down at (500, 100), a move to (505, 140) gives yDist 40 > 16
            // and > 5 with one pointer, so the gesture is claimed. A move to (540, 130) gives
            // yDist 30, which is not > 40, so it is not claimed, and xDist 40 > 16 then cancels
            // the gesture.
            if (yDist > mTouchSlop && yDist > Math.abs(xDist) && ev.getPointerCount() == 1) {
                // The move is relabelled as a down so the status bar sees the gesture start here;
                // the copy is taken after the change, and ev itself keeps the new action when this
                // call returns.
                ev.setAction(MotionEvent.ACTION_DOWN);
                dispatchTouchToStatusBar(ev);
                mIsDispatchingToStatusBar = true;
                // The recents touch block and the window flag stay in place until
                // onControllerTouchEvent sees up or cancel.
                disableTouchBySwipeStatusBar(true);
                setWindowSlippery(true);
                StateManager.Companion.getInstance().sendEvent(new PullVerticalEvent());
                return true;
            } else {
                // Horizontal movement beyond the slop stops interception for this gesture
                if (Math.abs(xDist) > mTouchSlop) {
                    MiuiHomeLog.log("StatusBarController", "dx(" + xDist + ") over mTouchSlop(" + mTouchSlop + "), don't intercept");
                    mCanIntercept = false;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onControllerTouchEvent(MotionEvent ev) {
        dispatchTouchToStatusBar(ev);
        // getAction is compared unmasked; ACTION_UP and ACTION_CANCEL carry no pointer-index bits,
        // so they match as is.
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            mIsDispatchingToStatusBar = false;
            disableTouchBySwipeStatusBar(false);
            setWindowSlippery(false);
        }
        // This runs after the flag is cleared on up or cancel, so a forwarded gesture is tracked
        // once at its end and not on its moves.
        tackEvent(ev);
        return true;
    }

    /**
     * Tracking happens only when isPullDownGestureGlobalSearch is true. The x position picks the
     * label: with a width of 1080 the split is 540, so x 540 tracks notification_bar and x 541
     * tracks control_center.
     */
    private void tackEvent(MotionEvent event) {
        boolean isPullDownGestureGlobalSearch = Build.IS_INTERNATIONAL_BUILD
                ? FinderGlobalSearchUtil.isPullDownGestureGlobalSearch()
                : GlobalSearchUtil.isPullDownGestureGlobalSearch();
        if (!mIsDispatchingToStatusBar && isPullDownGestureGlobalSearch) {
            float deviceWidth = DeviceConfigs.getDeviceWidth() / 2.0f;
            if (event.getX() <= deviceWidth) {
                AnalyticalDataCollector.trackHomePullDown("notification_bar");
            } else {
                AnalyticalDataCollector.trackHomePullDown("control_center");
            }
        }
    }

    public void disableTouchBySwipeStatusBar(boolean disable) {
        // When no recents implementation is present, the call does nothing.
        BaseRecentsImpl recentImplementation = Application.getLauncherApplication().getRecentsImpl();
        if (recentImplementation != null) {
            recentImplementation.disableTouchBySwipeStatusBar(disable);
        }
    }

    public boolean isDispatchingToStatusBar() {
        return this.mIsDispatchingToStatusBar;
    }

    private class DispatchTouchHandler extends Handler {
        public DispatchTouchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            MotionEvent motionEvent = (MotionEvent) message.obj;
            // The copy is recycled whether or not the proxy accepts it; only the log line depends
            // on the result.
            if (MiuiSystemUiProxyWrapper.INSTANCE.onStatusBarMotionEvent(motionEvent)) {
                MiuiHomeLog.debug("StatusBarController", "send event to StatusBar, " + motionEvent);
            }
            motionEvent.recycle();
        }
    }

    private void setWindowSlippery(boolean slippery) {
        // The attributes are read, changed and written back, and setAttributes is what applies the
        // flag change to the window.
        Window window = mLauncher.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // 0x20000000 is the slippery window flag
        if (slippery) {
            attrs.flags |= 0x20000000;
        } else {
            attrs.flags &= (~0x20000000);
        }
        window.setAttributes(attrs);
    }

    /**
     * The checks run in order, and the first one that fails refuses the gesture; a true
     * isTopSearchEnable leaves the pull to search. The final result is whether the system UI proxy
     * is initialized, so no gesture is claimed before the proxy is ready.
     */
    private boolean canInterceptTouch(MotionEvent ev) {
        if (!mLauncher.isInState(LauncherState.NORMAL)) {
            MiuiHomeLog.log("StatusBarController", "can't intercept touch because launcher isn't in NORMAL");
            return false;
        } else if (!mLauncher.canTouchControllerInterceptTouchEvent(false)) {
            MiuiHomeLog.log("StatusBarController", "can't intercept touch because launcher state can't intercept touchEvent");
            return false;
        } else if (mLauncher.getSearchEdgeLayout().isTopSearchEnable()) {
            MiuiHomeLog.log("StatusBarController", "can't intercept touch because pull_down action isn't notification");
            return false;
        } else if (mLauncher.isInLayoutPreview()) {
            MiuiHomeLog.log("StatusBarController", "can't intercept touch because launcher is in layout preview");
            return false;
        } else if (ev.getY() > DeviceConfigs.getScreenHeight()) {
            MiuiHomeLog.log("StatusBarController", "can't intercept touch because DOWN_EVENT is in navigation area");
            return false;
        } else if (AbstractFloatingView.getTopOpenView(mLauncher.getDragLayer()) != null) {
            return false;
        } else {
            boolean init = MiuiSystemUiProxyWrapper.INSTANCE.isSystemUIProxyInitialized();
            MiuiHomeLog.log("StatusBarController", "try intercept touch, isProxyInit=" + init);
            return init;
        }
    }
}
