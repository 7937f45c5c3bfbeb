/*
 * Turns super-key and shortcut signals into launcher actions; they arrive either from the
 * input-manager shortcut listener or from broadcasts. A single click toggles the laptop all-apps
 * window, or else posts a dock show/hide message. A double click starts a keyboard-driven task
 * switch. Alt+Tab show/hide actions are passed to RecentsKeyBoardController. Both input paths
 * share mLastReceiveTime, so double clicks less than 300 ms apart are dropped, and broadcast
 * clicks are ignored while the listener is enabled. The switch itself runs through handler H,
 * which swaps in a fresh GestureMode and attaches a reused touch-event tracker to it.
 */
package com.miui.home.recents;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.messages.KeyboardPressedShowOrHideDockMessage;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.launcher.dock.v3.dependencies.KeyboardInputService;
import com.miui.home.launcher.dock.v3.dependencies.KeyboardInputServiceImpl;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.views.TaskViewTransform;
import com.miui.launcher.input.MIUIInputManagerWrapper;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;

public class KeyboardInputHandler {
    /**
     * A Handler built with no Looper binds to the constructing thread's looper, so message 1 later
     * runs startSwitchTaskByKeyboard on that thread.
     */
    private final Handler mHandler = new H();

    /**
     * The stamp is rewritten even when an event is dropped, so a steady burst stays suppressed.
     * With relative events at 0, 250 and 500 ms, the first passes because the stamp starts at 0.
     * The second is dropped (250 < 300) and resets the stamp, and the third is dropped too (500 -
     * 250 = 250).
     */
    private long mLastReceiveTime = 0;
    private Context mContext;
    private GestureMode mGestureMode;
    /**
     * Holds the mode that was active before the latest switch; it is told about its successor
     * through onEnterNextGestureMode.
     */
    private GestureMode mLastGestureMode;
    protected KeyguardManager mKM;
    private GestureModeHelper mGestureModeHelper;
    /**
     * One tracker is reused for every keyboard switch and is reinitialized by initValues each
     * time.
     */
    private GestureTouchEventTracker mFakeTouchEventTracker;
    private KeyboardInputServiceImpl mKeyboardInputService = new KeyboardInputServiceImpl();

    /**
     * The key info is ignored; only the shortcut key string is forwarded.
     */
    private final MIUIInputManagerWrapper.KeyboardShortcutKeyListener mKeyboardShortcutKeyListener =
            (keyboardKeyInfo, shortcutKey) -> handleKeyboardAction(shortcutKey);

    public KeyboardInputHandler(Context context, GlobalGestureDispatcherImpl gestureDispatcher) {
        mContext = context;
        mGestureModeHelper = new GestureModeHelper(gestureDispatcher);
        // All three callbacks do nothing, and confirmation always returns false.
        mFakeTouchEventTracker = new GestureTouchEventTracker(context,
                new GestureTouchEventTracker.GestureTouchEventCallback() {
                    @Override
                    public void onTriggerGestureFailed() {
                    }

                    @Override
                    public void onTriggerGestureSuccess() {
                    }

                    @Override
                    public boolean onTriggerGestureConfirm(float downX, float downY, MotionEvent event, int gestureType) {
                        return false;
                    }
                });

        // Consulted only for Meta+D, which is skipped while the keyguard is locked.
        mKM = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public GestureMode getGestureMode() {
        return mGestureMode;
    }

    public KeyboardInputService getService() {
        return mKeyboardInputService;
    }

    /**
     * Nothing runs without a recents implementation or while it is in a background user space. A
     * null action is logged and then ignored, and unknown strings match no case.
     */
    private void handleKeyboardAction(String action) {
        BaseRecentsImpl impl = Application.getLauncherApplication().getRecentsImpl();
        if (impl == null) {
            MiuiHomeLog.log("KeyboardInputHandler", "recentsImpl is null, not executing");
            return;
        }
        if (impl.isInBackGroundUserSpace()) {
            MiuiHomeLog.log("KeyboardInputHandler", "process is in backgroud space, not executing");
            return;
        }

        MiuiHomeLog.log("KeyboardInputHandler", "handleKeyboardAction action = " + action);
        if (action == null) {
            return;
        }
        switch (action) {
            case "DOUBLE_CLICK":
                // Math.abs makes a clock that moved backwards count by its distance as well.
                if (Math.abs(System.currentTimeMillis() - mLastReceiveTime) < 300) {
                    Log.w("KeyboardInputHandler", "remove multiple events: ");
                    mLastReceiveTime = System.currentTimeMillis();
                    return;
                } else {
                    mKeyboardInputService.dispatchSuperKeyDoubleClick();
                    mLastReceiveTime = System.currentTimeMillis();
                    // The switch is only started outside laptop mode and outside half-split mode;
                    // it runs later, when H handles message 1.
                    if (!LauncherModeController.isLaptopMode()
                            && !GestureSoscController.getInstance().isHalfSplitMode()) {
                        mHandler.sendEmptyMessage(1);
                    }
                }
                break;
            case "SINGLE_CLICK":
                if (LauncherModeController.isLaptopMode()) {
                    // The toggle is hopped onto the main-thread executor and skipped when there is
                    // no launcher or it is paused.
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                        Launcher launcher = Application.getLauncher();
                        if (launcher != null && !launcher.isPause()) {
                            launcher.showOrHideAllAppsWindow();
                        }
                    });
                } else {
                    AsyncTaskExecutorHelper.getEventBus().post(new KeyboardPressedShowOrHideDockMessage());
                }
                // The service hears about the click in both modes, after the mode-specific action.
                mKeyboardInputService.dispatchSuperKeyClick();
                break;
            case "SHOW_RECENT_APPS":
            case "HIDE_RECENT_APPS":
                // Press and release of Alt+Tab are both forwarded unchanged.
                RecentsKeyBoardController.getInstance().handleKeyboardAction(action);
                break;
        }
    }

    /**
     * Only what == 1 is acted on; any other message is ignored.
     */
    private final class H extends Handler {
        private H() {
        }

        public void handleMessage(Message message) {
            if (message.what == 1) {
                KeyboardInputHandler.this.startSwitchTaskByKeyboard();
            }
        }
    }

    /**
     * Each call replaces mGestureMode with one built from the current mode. Only a mode that
     * handles keyboard input gets the tracker, and the tracker is given its callback and fresh
     * values before it is attached. The launcher is set before the switch starts, and the previous
     * mode is notified after the new one has started.
     */
    public void startSwitchTaskByKeyboard() {
        this.mLastGestureMode = this.mGestureMode;
        this.mGestureMode = this.mGestureModeHelper.createGestureMode(this.mGestureMode);
        Log.d("KeyboardInputHandler", "mLastGestureMode=" + this.mLastGestureMode
                + ", mGestureMode=" + this.mGestureMode);
        if (this.mGestureMode.isHandleKeyboardInputEvent()) {
            this.mFakeTouchEventTracker.setModeCallback(this.mGestureMode);
            this.mFakeTouchEventTracker.initValues();
            this.mGestureMode.setGestureTouchEventTracker(this.mFakeTouchEventTracker);
            this.mFakeTouchEventTracker.setQuickSwitchKeyEventUnconsumed(true);
            this.mFakeTouchEventTracker.setIsKeyboardEventTracker(true);
            this.mGestureMode.setLauncher(Application.getLauncher());
            this.mGestureMode.startSwitchTaskByKeyboard();
            GestureMode gestureMode = this.mLastGestureMode;
            if (gestureMode != null) {
                gestureMode.onEnterNextGestureMode(this.mGestureMode);
            }
        }
    }

    /**
     * This is false until a mode exists, and afterwards it follows that mode's app-to-app flag.
     */
    public boolean isKeyboardSwitchTaskRunning() {
        GestureMode gestureMode = this.mGestureMode;
        return gestureMode != null && gestureMode.shouldPerformAppToAppByKeyBoard();
    }

    /**
     * The list is handed to the current mode to adjust; nothing changes before the first switch.
     */
    public void modifyTransformVisible(ArrayList<TaskViewTransform> arrayList) {
        Log.d("KeyboardInputHandler", "modifyTransformVisible, mGestureMode=" + this.mGestureMode);
        GestureMode gestureMode = this.mGestureMode;
        if (gestureMode != null) {
            gestureMode.modifyTransformVisible(arrayList);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.i("KeyboardInputHandler", "receive " + intent.getAction());
            String action = intent.getAction();
            // c starts at a value matching none of the three codes, so an unrecognised action
            // falls through to the return below. The codes are 0 for a single click, 1 for a
            // shortcut and 2 for a double click.
            char c = 65535;
            if (action.equals("com.miui.home.action.DOUBLE_CLICK")) {
                c = 2;
            } else if (action.equals("com.miui.home.action.shortcut")) {
                c = 1;
            } else if (action.equals("com.miui.home.action.SINGLE_CLICK")) {
                c = 0;
            }
            if (c != 0) {
                if (c != 1) {
                    if (c != 2) {
                        return;
                    }
                    // Broadcast double clicks are ignored while the shortcut listener is enabled;
                    // otherwise the same debounce and switch apply as in handleKeyboardAction.
                    if (MIUIInputManagerWrapper.INSTANCE.getKeyboardListenerEnabled()) {
                        return;
                    }
                    if (Math.abs(System.currentTimeMillis() - KeyboardInputHandler.this.mLastReceiveTime) < 300) {
                        Log.w("KeyboardInputHandler", "remove multiple events: ");
                        KeyboardInputHandler.this.mLastReceiveTime = System.currentTimeMillis();
                        return;
                    }
                    KeyboardInputHandler.this.mKeyboardInputService.dispatchSuperKeyDoubleClick();
                    KeyboardInputHandler.this.mLastReceiveTime = System.currentTimeMillis();
                    if (!LauncherModeController.isLaptopMode()
                            && !GestureSoscController.getInstance().isHalfSplitMode()) {
                        KeyboardInputHandler.this.mHandler.sendEmptyMessage(1);
                        return;
                    }
                    return;
                } else if (LauncherModeController.isLaptopMode()) {
                    Launcher launcher = Application.getLauncher();
                    if (launcher == null) {
                        return;
                    }
                    int metaState = intent.getIntExtra("keyevent1", -1);
                    int keyCode = intent.getIntExtra("keyevent2", -1);
                    Log.i("KeyboardInputHandler", "keyevent1 " + metaState + "   keyevent2=" + keyCode);
                    // Meta+Tab toggles recents only while the launcher is resumed, closing an open
                    // shortcut menu first.
                    if (metaState == KeyEvent.META_META_ON && keyCode == KeyEvent.KEYCODE_TAB && !launcher.isPause()) {
                        if (launcher.isInShortcutMenuState()) {
                            launcher.cancelShortcutMenu(7, new CancelShortcutMenuReason("click_outside_of_menu"));
                        }
                        launcher.showOrHideRecent();
                    }
                    // When the launcher is paused, this package's home activity is started as a
                    // new task; otherwise the laptop all-apps controller handles it as a home
                    // press.
                    if (metaState == KeyEvent.META_META_ON && keyCode == KeyEvent.KEYCODE_D && !KeyboardInputHandler.this.mKM.isKeyguardLocked()) {
                        if (launcher.isPause()) {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                                    .setPackage(KeyboardInputHandler.this.mContext.getPackageName())
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            KeyboardInputHandler.this.mContext.startActivity(homeIntent);
                            return;
                        }
                        launcher.getLaptopAllAppsController().onHomeButtonPressed();
                        return;
                    }
                    return;
                } else {
                    return;
                }
            } else if (MIUIInputManagerWrapper.INSTANCE.getKeyboardListenerEnabled()) {
                return;
            } else {
                if (LauncherModeController.isLaptopMode()) {
                    Launcher launcher = Application.getLauncher();
                    if (launcher != null && !launcher.isPause()) {
                        launcher.showOrHideAllAppsWindow();
                    }
                } else {
                    AsyncTaskExecutorHelper.getEventBus().post(new KeyboardPressedShowOrHideDockMessage());
                }
                KeyboardInputHandler.this.mKeyboardInputService.dispatchSuperKeyClick();
            }
        }
    };

    /**
     * The receiver is registered for the current user, and senders must hold the given permission.
     * Both input paths become active only after this call.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.miui.home.action.SINGLE_CLICK");
        intentFilter.addAction("com.miui.home.action.DOUBLE_CLICK");
        intentFilter.addAction("com.miui.home.action.shortcut");
        LauncherUtils.registerReceiverAsUser(mContext, mReceiver,
                LauncherUtils.getCurrentUserHandle(), intentFilter, "miui.permission.USE_INTERNAL_GENERAL_API", null);
        MIUIInputManagerWrapper.INSTANCE.addKeyboardShortcutKeyListener(mKeyboardShortcutKeyListener);
    }


    /**
     * Forwarded to the helper so the modes it creates can reach the launcher.
     */
    public void setLauncher(Launcher launcher) {
        GestureModeHelper gestureModeHelper = this.mGestureModeHelper;
        if (gestureModeHelper != null) {
            gestureModeHelper.setLauncher(launcher);
        }
    }
}
