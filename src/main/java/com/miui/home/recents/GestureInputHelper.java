/*
 * Receives raw input from a system input monitor on the gesture executor's looper and routes each
 * motion event to either the dock gesture helper or the current GestureMode. On every ACTION_DOWN,
 * GestureModeHelper builds a fresh GestureMode from the touch position and the cached system UI
 * flags. The tracker then decides whether this touch takes the new dock path.
 * GestureTouchEventTracker calls back through onTriggerGestureConfirm and onTriggerGestureSuccess;
 * success sets mIsStartGesture, pilfers the pointers and starts the gesture, after which later
 * events of the stream are dispatched. initInputMonitor must run before events arrive and
 * disposeEventHandlers undoes it, while flag, rotation and small-window callbacks update shared
 * state and refresh the gesture mode.
 */
package com.miui.home.recents;

import android.content.Context;
import android.util.Log;
import android.view.Choreographer;
import android.view.InputEvent;
import android.view.MotionEvent;

import com.android.systemui.shared.recents.system.InputChannelCompat;
import com.android.systemui.shared.recents.system.InputConsumerController;
import com.android.systemui.shared.recents.system.InputMonitorCompat;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.cts.NavBarEventHelper;
import com.miui.home.recents.event.LockScreenEvent;
import com.miui.home.recents.util.BoostRtHelper;
import com.miui.home.recents.util.TimeOutBlocker;
import com.miui.home.recents.util.Utilities;
import com.miui.home.recents.views.TaskViewTransform;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.launcher.utils.DisplayManagerGlobalUtils;

import java.util.ArrayList;
import java.util.Optional;

public class GestureInputHelper
        implements GestureTouchEventTracker.GestureTouchEventCallback,
        DeviceConfig.OnDisplayRotationChangedListener,
        SmallWindowStateHelper.SmallWindowStateCallback {
    private Context mContext;
    private InputConsumerController mInputConsumer;
    private InputMonitorCompat mInputMonitorCompat;
    private GestureTouchEventTracker mTouchEventTracker;
    private GestureMode mGestureMode;//当前手势
    private GestureMode mLastGestureMode;//上次手势
    private InputChannelCompat.InputEventReceiver mInputEventReceiver;
    private Launcher mLauncher;
    private GestureModeHelper mGestureModeHelper;
    private GlobalGestureDispatcherImpl mGlobalGestureDispatcher;
    private NavBarEventHelper mNavBarEventHelper;
    private Choreographer mMainChoreographer;
    /**
     * Last mask passed to onSystemUiFlagsChanged; it is read by the disabled and accessibility
     * checks and handed to createGestureMode on each down.
     */
    private int mSystemUiFlags = 0;
    /**
     * Guards initInputMonitor against a second setup; disposeEventHandlers clears it.
     */
    private boolean mIsInitInputMonitor;
    private boolean mIsShowNavBar;//true显示底条手势
    private boolean mHideGestureLine = false;
    /**
     * True once the tracker has started a gesture for the current touch stream; only then are
     * events forwarded. It is reset by updateGestureMode on each down and re-read from the tracker
     * after every event.
     */
    private boolean mIsStartGesture;
    private boolean mIsUseNewDock;//是否使用新Dock，默认false
    /**
     * True only when both the home and overview bits are set in mSystemUiFlags.
     */
    private boolean mDisableHomeRecents;
    /*Recent 是否被 SystemUI 标志禁用*/
    private boolean mIsRecentDisabled;

    //当前event时间
    private long mCurrEventTime;
    //上次调整高性能
    private long mBoostGestureTime;
    private DockGestureHelper mDockGestureHelper;
    /**
     * When false, onInputEvent drops every event; initInputMonitor sets it and
     * disposeEventHandlers clears it.
     */
    private boolean mIsEnableInput;
    private boolean mIsAppOpeningAnimRunning = false;//是否正在开启app

    /**
     * Choreographer.getInstance is per thread, so the captured choreographer belongs to the thread
     * that builds this helper; it is later handed to the input receiver.
     */
    public GestureInputHelper(GlobalGestureDispatcherImpl dispatcher) {
        mGlobalGestureDispatcher = dispatcher;
        mMainChoreographer = Choreographer.getInstance();
    }

    /**
     * Repeated calls are ignored until disposeEventHandlers resets the flag. The receiver created
     * here delivers events to onInputEvent on the gesture executor's looper, not on the calling
     * thread.
     */
    public void initInputMonitor(String readableName, int displayId, Context context, Launcher launcher) {
        if (mIsInitInputMonitor) {
            return;
        }
        // Releases any leftover monitor, receiver and consumer; it also clears the flag and
        // disables input, which is why both are set again right after.
        disposeEventHandlers();
        mIsInitInputMonitor = true;
        setEnable(true);
        mContext = context;
        mLauncher = launcher;
        mInputMonitorCompat = new InputMonitorCompat(readableName, displayId);
        mInputEventReceiver = mInputMonitorCompat.getInputReceiver(
                TouchInteractionService.GESTURE_EXECUTOR.getHandler().getLooper(),
                mMainChoreographer, this::onInputEvent);
        // The tracker is created before the dock helper because setTouchTracker needs it, and it
        // gets the same dispatcher as the mode helper.
        mTouchEventTracker = new GestureTouchEventTracker(mContext, this);
        mTouchEventTracker.mGlobalGestureDispatcher = mGlobalGestureDispatcher;

        mGestureModeHelper = new GestureModeHelper(mGlobalGestureDispatcher);
        mGestureModeHelper.setLauncher(mLauncher);

        mDockGestureHelper = new DockGestureHelper();
        mDockGestureHelper.setTouchTracker(mTouchEventTracker);
        mDockGestureHelper.setGestureInputHelper(this);
        mInputConsumer = InputConsumerController.getRecentsAnimationInputConsumer();
        mInputConsumer.registerInputConsumer();
        mNavBarEventHelper = new NavBarEventHelper(mContext);
        DeviceConfig.addDisplayRotationChangedListener(this);
        // Pushes the rotation at setup time to the same two places that onDisplayRotationChanged
        // updates later.
        int displayRotation = DisplayManagerGlobalUtils.getRotation();
        GestureOperationHelper.updateDisplayRotation(displayRotation);
        SmallWindowStateHelper.getInstance().addCallback(this);
        mNavBarEventHelper.setDisplayRotation(displayRotation);
    }

    /**
     * Each handle is null-checked and nulled after release, so calling this again, or before
     * initInputMonitor, skips them; the two listener removals still run. The tracker and helper
     * objects are kept.
     */
    public void disposeEventHandlers() {
        mIsInitInputMonitor = false;
        setEnable(false);
        if (mInputMonitorCompat != null) {
            mInputMonitorCompat.dispose();
            mInputMonitorCompat = null;
        }
        if (mInputEventReceiver != null) {
            mInputEventReceiver.dispose();
            mInputEventReceiver = null;
        }

        if (mInputConsumer != null) {
            mInputConsumer.unregisterInputConsumer();
            mInputConsumer = null;
        }

        DeviceConfig.removeDisplayRotationChangedListener(this);
        SmallWindowStateHelper.getInstance().removeCallback(this);
    }

    public boolean isInitInputMonitor() {
        return mIsInitInputMonitor;
    }

    public void setEnable(boolean enable) {
        mIsEnableInput = enable;
    }

    public void setHideGestureLine(boolean hideGestureLine) {
        // Returning on an unchanged value means the gesture mode is rebuilt only when the setting
        // flips.
        if (hideGestureLine == mHideGestureLine) {
            return;
        }

        mHideGestureLine = hideGestureLine;
        if (mGestureModeHelper != null) {
            mGestureModeHelper.updateGestureMode();
        }

        GestureOperationHelper.updateHideGestureLine(mHideGestureLine);
    }

    public void setMultiFingerSlideSupport() {
        if (mGestureModeHelper != null) {
            mGestureModeHelper.updateGestureMode();
        }
    }

    /**
     * Example: flags 0x180 leave bit 0x2 clear, so the nav bar counts as shown, and set both
     * disabled bits, so mDisableHomeRecents becomes true. If overview was not disabled before, a
     * LockScreenEvent is sent and the gesture mode is refreshed.
     */
    public void onSystemUiFlagsChanged(int systemUiFlags) {
        mSystemUiFlags = systemUiFlags;
        boolean isShowNavBar = (systemUiFlags & 0x2) == 0;
        Log.e("MiuiPadHome_GestureInputHelper", "onSystemUiFlagsChanged: isShowNavBar=" + isShowNavBar);
        boolean updateGestureMode = false;
        if (mIsShowNavBar != isShowNavBar) {
            mIsShowNavBar = isShowNavBar;
            updateGestureMode = true;
        }
        boolean isHomeDisabled = isHomeDisabled();
        boolean isRecentDisabled = isOverviewDisabled();

        mDisableHomeRecents = (isHomeDisabled && isRecentDisabled) ? true : false;
        // The lock screen event fires only on the transition into disabled, not on every repeated
        // flags update.
        if (mIsRecentDisabled != isRecentDisabled) {
            mIsRecentDisabled = isRecentDisabled;
            if (isRecentDisabled) {
                //禁用Recent 触发锁屏
                StateManager.Companion.getInstance().sendEvent(new LockScreenEvent());
            }
            updateGestureMode = true;
        }
        Log.d("MiuiPadHome_GestureInputHelper", "disableHomeRecents = " + mDisableHomeRecents
                + ", isHomeDisabled = " + isHomeDisabled
                + ", isRecentDisabled = " + isRecentDisabled);
        // A refresh is requested only when nav bar visibility or the overview bit changed; a
        // change in the home bit alone only updates mDisableHomeRecents.
        if (updateGestureMode && mGestureModeHelper != null) {
            mGestureModeHelper.updateGestureMode();
        }
    }

    public boolean isHomeDisabled() {
        return (mSystemUiFlags & 0x100) != 0;
    }

    public boolean isOverviewDisabled() {
        return (mSystemUiFlags & 0x80) != 0;
    }

    public void modifyTransformVisible(ArrayList<TaskViewTransform> transforms) {
        Log.d("MiuiPadHome_GestureInputHelper", "modifyTransformVisible   " +
                "mIsStartGesture=" + mIsStartGesture +
                "   mGestureMode=" + mGestureMode);
        if (mGestureMode != null) {
            mGestureMode.modifyTransformVisible(transforms);
        }
    }

    public boolean isShowNavBar() {
        return mIsShowNavBar;
    }

    public boolean isDisableHomeRecents() {
        return mDisableHomeRecents;
    }

    public boolean isRecentDisabled() {
        return mIsRecentDisabled;
    }

    public boolean isStartFirstTaskRunning() {
        return false;
    }

    public InputConsumerController getInputConsumer() {
        return mInputConsumer;
    }

    /**
     * 设置当前Launcher Activity
     * set current launcher activity
     *
     * @param launcher
     */
    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        if (mGestureModeHelper != null) {
            mGestureModeHelper.setLauncher(launcher);
        }
    }

    /**
     * Order matters here. The mode is replaced on down before the tracker sees the event, and the
     * dock choice is made after the tracker handled the down. Dispatch checks mIsStartGesture
     * after the tracker ran, and the flag is then overwritten with the tracker's own state.
     */
    protected void onInputEvent(InputEvent ev) {
        if (!mIsEnableInput) {
            return;
        }

        if (!(ev instanceof MotionEvent)) {
            Log.d("MiuiPadHome_GestureInputHelper", "Unknown event " + ev);
            return;
        }

        MotionEvent event = (MotionEvent) ev;
        // Nav bar events are forwarded only while the nav bar is shown and the gesture line is not
        // hidden.
        if (mIsShowNavBar && mNavBarEventHelper != null && !Utilities.isHideGestureLine(mContext)) {
            mNavBarEventHelper.onTouchEvent(event);
        }

        int action = event.getActionMasked();
        // A down whose y lies within the status bar height is also reported to the dock helper as
        // a status bar touch.
        if (action == MotionEvent.ACTION_DOWN && event.getY() <= DeviceConfig.getStatusBarHeight()) {
            Optional.ofNullable(mDockGestureHelper).ifPresent(DockGestureHelper::dispatchTouchInStatusBarEvent);
        }
        if (action != MotionEvent.ACTION_MOVE) {

            Log.d("MiuiPadHome_GestureInputHelper", "onInputEvent action=" + MotionEvent.actionToString(action));
        }
        // Each down starts a new touch stream. A new mode is built from raw screen coordinates,
        // and updateGestureMode clears mIsStartGesture.
        if (action == MotionEvent.ACTION_DOWN) {
            GestureMode gestureMode = mGestureModeHelper.createGestureMode(event.getRawX(),
                    event.getRawY(), mSystemUiFlags);
            updateGestureMode(gestureMode);
        }

        if (mTouchEventTracker != null) {
            mTouchEventTracker.onTouchEvent(event, mIsUseNewDock);
            if (action == MotionEvent.ACTION_DOWN) {
                mTouchEventTracker.setFieldsByRunningTask(mGestureModeHelper.getRunningTaskInfo());
                // The new dock path is chosen only when no remote open animation runs, the tracker
                // allows dock follow, a mode exists and it did not flag a mistaken touch. The
                // choice then holds until the next down.
                mIsUseNewDock = !ConnectAnimManager.getInstance().isRemoteOpenAnimRunning() && mTouchEventTracker.isUseDockFollowGesture() && mGestureMode != null && !mGestureMode.isTriggerMistakeTouch();
                Log.i("MiuiPadHome_GestureInputHelper", "onInputEvent: mIsUseNewDock = " + mIsUseNewDock + " openrunning = " + ConnectAnimManager.getInstance().isRemoteOpenAnimRunning());
            }
        }

        // Stored for boostGestureIfNeeded, which throttles by event timestamps.
        mCurrEventTime = event.getEventTime();
        if (action != MotionEvent.ACTION_MOVE) {
            Log.d("MiuiPadHome_GestureInputHelper", String.format("mIsStartGesture is %b, mIsUseNewDock is %b, " + "isTouchCountAndHotSeatSupport is %b", mIsStartGesture, mIsUseNewDock, mTouchEventTracker.isTouchCountAndHotSeatSupport()) + "mGestureMode = " + mGestureMode);
        }
        if (mIsStartGesture) {
            // Same condition as in onTriggerGestureSuccess, so the start and the later events
            // reach the same receiver.
            if (mIsUseNewDock && mTouchEventTracker.isTouchCountAndHotSeatSupport()) {
                mDockGestureHelper.dispatchTouchEvent(event);
            } else {
                dispatchGestureModeTouchEvent(event);
            }
        }
        mIsStartGesture = mTouchEventTracker.isStartGesture();
    }

    /**
     * Boosts CPU and gesture priority before the mode sees the event; without a mode, nothing is
     * boosted.
     */
    public void dispatchGestureModeTouchEvent(MotionEvent e) {
        if (mGestureMode != null) {
            CPUBooster.getInstance().boostTouch(e, 1000);
            boostGestureIfNeeded(e);
            mGestureMode.onTouchEvent(e);
        }
    }

    /**
     * 提高高性能
     * @param event
     */
    private void boostGestureIfNeeded(MotionEvent event) {
        /*不是手指移动或者不支持高性能调整或者上一次调整已超过1000*/
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE
                || !BoostRtHelper.getInstance().isSupportSetRtMode()
                || (mCurrEventTime - mBoostGestureTime) > 1000) {
            // Example: a MOVE at 5000 ms with the last boost at 3800 ms gives 1200 > 1000, so it
            // boosts and records 5000. A MOVE at 5500 is then skipped when RT mode is supported,
            // while any non-move event boosts.
            boostGesture();
        }
    }

    /**
     * 提高高性能优先级
     */
    private void boostGesture() {
        // Records the event timestamp rather than wall time, so the 1000 ms window in
        // boostGestureIfNeeded is measured in event time.
        mBoostGestureTime = mCurrEventTime;
        BoostRtHelper.getInstance().boostGesture(mLauncher);
    }

    /**
     * Called on down and when the accessibility mode takes over. The old mode is kept as
     * mLastGestureMode so onTriggerGestureSuccess can tell it which mode follows. The argument
     * must not be null, since its tracker is set without a check.
     */
    private void updateGestureMode(GestureMode gestureMode) {
        final GestureMode lastGestureMode = mGestureMode;
        mIsStartGesture = false;
        mGestureMode = gestureMode;

        mLastGestureMode = lastGestureMode;
        Log.d("MiuiPadHome_GestureInputHelper", "onInputEvent, lastGestureMode=" + mLastGestureMode + ", newGestureMode=" + mGestureMode);
        mTouchEventTracker.setModeCallback(mGestureMode);
        mDockGestureHelper.updateGestureMode(mGestureMode);

        mGestureMode.setGestureTouchEventTracker(mTouchEventTracker);
    }

    /**
     * 是否正在辅助功能菜单
     *
     * @return
     */
    private boolean isAccessibilityMenuAvailable() {
        return (mSystemUiFlags & 0x10) != 0;
    }

    /**
     * 是否正在辅助功能快捷键
     */
    private boolean isAccessibilityMenuShortcutAvailable() {
        return (mSystemUiFlags & 0x20)
                != 0;
    }

    /******************************** GestureTouchEventTracker.GestureTouchEventCallback ********************************/
    @Override
    public void onTriggerGestureFailed() {
        Log.d("MiuiPadHome_GestureInputHelper", "onTriggerGestureFailed");
    }

    /*开启手势*/
    @Override
    public void onTriggerGestureSuccess() {
        // The flag is set first so onInputEvent starts dispatching. Pointers are then pilfered
        // from other windows before the dock helper or the mode begins the gesture.
        Log.d("MiuiPadHome_GestureInputHelper", "onTriggerGestureSuccess");
        mIsStartGesture = true;
        boostGesture();                 //提高优先级
        pilferPointers();
        if (mGestureMode != null) {
            mDockGestureHelper.onTriggerGestureSuccess(mGestureMode.triggerMode());
        }
        /*处理手势*/
        if (mIsUseNewDock && mTouchEventTracker.isTouchCountAndHotSeatSupport()) {
            mDockGestureHelper.onStartGesture();
        } else if (mGestureMode != null) {
            mGestureMode.onStartGesture();
        } else {
            Log.w("MiuiPadHome_GestureInputHelper", "mGestureMode is null.");
        }
        // The previous mode is told its successor on every successful start, including after an
        // accessibility switch.
        if (mLastGestureMode != null) {
            /*当前新手势*/
            mLastGestureMode.onEnterNextGestureMode(mGestureMode);
        }
    }

    /**
     * 满足条件时切换手势
     * <p>
     * mSystemUiFlags包含0x10(辅助功能菜单)时，尝试切换到辅助功能手势
     *
     * @return 不满足false, 满足true
     */
    @Override
    public boolean onTriggerGestureConfirm(float downX, float downY, MotionEvent event,
                                           int initialPointerId) {
        // Only the accessibility menu path can confirm here; without that flag it returns false.
        // On a match the accessibility mode replaces the current one through updateGestureMode,
        // which also clears mIsStartGesture.
        boolean canHandleLeftToRightSlide = false;
        // still need handle gesture for AccessibilityMenuAvailable
        if (isAccessibilityMenuAvailable()) {
            GestureMode menuGestureMode = mGestureModeHelper
                    .createGestureModeAccessibility(isAccessibilityMenuShortcutAvailable());
            if (menuGestureMode.isSupportGestureOperation(downX, downY, event, initialPointerId)) {
                canHandleLeftToRightSlide = true;
                updateGestureMode(menuGestureMode);
            }
        }
        return canHandleLeftToRightSlide;
    }

    /******************************** DeviceConfig.OnDisplayRotationChangedListener ********************************/
    @Override
    public void onDisplayRotationChanged(int newRotation) {
        GestureOperationHelper.updateDisplayRotation(newRotation);
        mNavBarEventHelper.setDisplayRotation(newRotation);
    }

    protected void pilferPointers() {
        // Requires the monitor from initInputMonitor; after disposeEventHandlers the field is
        // null.
        mInputMonitorCompat.pilferPointers();
    }

    /******************************** LauncherActivity ********************************/
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (mGestureMode != null) {
            mGestureMode.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    public void onConfigurationChanged(int configChanges, boolean skipMultiWindowModeChange) {
        if (mGestureMode != null) {
            mGestureMode.onConfigurationChanged(configChanges, skipMultiWindowModeChange);
        }
    }

    @Override
    public void onEnterOrExitSmallWindow(boolean enterSmallWindow) {
        // Only leaving a small window starts the block; entering does nothing.
        if (!enterSmallWindow) {
            /*小窗口推出后500ms才能拖拽Task*/
            TimeOutBlocker.startCountDown(BackgroundThread.getHandler(), 500L,
                    "BLOCKER_ID_FOR_APP_DRAG_AFTER_EXIT_SMALL_WINDOW_MODE");
        }
    }

    public void setAssistantInEditMode(boolean editMode) {
        if (mGestureModeHelper != null) {
            mGestureModeHelper.setAssistantInEditMode(editMode);
        } else {
            Log.e("MiuiPadHome_GestureInputHelper", "mGestureModeHelper is null");
        }
    }

    public void onRecentsContainerTouchDown() {
        if (mGestureMode != null) {
            mGestureMode.onRecentsContainerTouchDown();
        }
    }

    /**
     * 禁用输入消耗
     */
    public void disableInputConsumer() {
        // Acts on the previous mode, not the current one.
        if (mLastGestureMode != null) {
            mLastGestureMode.disableInputConsumer();
        }
    }

    public GestureMode getGestureMode() {
        return mGestureMode;
    }

    public void destroy() {
        // Mode references are kept while a gesture is in progress. Otherwise both are cleared, and
        // the next down builds a new mode.
        if (!mIsStartGesture) {
            mLastGestureMode = null;
            mGestureMode = null;
        }
    }
}
