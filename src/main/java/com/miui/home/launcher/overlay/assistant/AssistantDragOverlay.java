/*
 * Connects the launcher's drag and drop to an assistant overlay reached through LauncherClient, so
 * widgets can be dragged between the overlay and the workspace. The overlay sends requests that
 * expect a reply to onOverlayCall and one-way notifications to onOverlayInvoke. Both replay the
 * overlay's MotionEvents into the DragLayer, start drags for items built from bundles, and report
 * back drop rectangles and widget ids. mPaItemInfo holds the item being dragged from drag_start
 * until the drop finishes or is cancelled. mWidgetAddTask and mDropTask are single-slot hand-offs
 * filled on the UI thread and read on a background thread, each wait bounded at 2000 ms.
 */
package com.miui.home.launcher.overlay.assistant;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.miui.home.app.R;
import com.miui.home.common.MainThreadExecutor;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.CellScreen;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragLayer;
import com.miui.home.launcher.DragView;
import com.miui.home.launcher.HostViewContainer;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.launcher.LauncherWidgetView;
import com.miui.home.launcher.MIUIWidgetAddAnimator;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.common.multithread.MainThreadHelper;
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper;
import com.miui.home.launcher.widget.MIUIAppWidgetInfo;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.launcher.widget.MIUIWidgetReplaceHandler;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.overlay.client.LauncherClient;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Its state is shared between the thread that delivers overlay calls and the UI thread, where
 * every drag and view operation runs.
 */
public class AssistantDragOverlay implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AssistantDragOverlay";
    private BaseLauncher mLauncher;
    private DragLayer mDragLayer;
    private Workspace mWorkSpace;
    private DragController mDragController;
    private LauncherClient mClient;
    /**
     * Written on the UI thread by onDragStart and onPickerAddWidget and read from the overlay call
     * thread; volatile makes the UI-thread write visible to the waiting loop in
     * drag_end_with_result. cancelDrag, a failed drop, drag_end/add_widget and the step posted by
     * tryStartAddAnimator set it back to null.
     */
    private volatile ItemInfo mPaItemInfo;
    /**
     * Holds the attach state most recently passed to onServiceStateChanged.
     */
    protected boolean mWasOverlayAttached = false;
    /**
     * Stays Integer.MIN_VALUE until the first pa_scroll_blur notification, then holds the last
     * value passed to setPAScrollBlur.
     */
    private int mPAScrollBlurState = Integer.MIN_VALUE;
    private MainThreadExecutor mUIExecutor;
    private ExecutorService mBackgroundExecutor;
    private AssistantDragCallback mDragCallback;
    /**
     * False until updateOverlayState gets the overlay's reply; onDragStart passes its negation to
     * each AssistantDragSource it creates.
     */
    private boolean mPickerDragToAssistantSupported;
    /**
     * A new task is created for each request that waits for a rectangle; only the first Rect
     * offered to it is kept.
     */
    private WidgetAddTask mWidgetAddTask;
    /**
     * The workspace child showing the dropped widget; it stays hidden until startAddAnimator makes
     * it visible again.
     */
    private View mAddingView;
    /**
     * Created for each ACTION_UP in drag_end_with_result; the drag source's onDragCompleted offers
     * it whether a drop target accepted the drop.
     */
    private BlockingTask<Boolean> mDropTask;

    /**
     * Caches the launcher's drag layer, workspace and drag controller once, so every later overlay
     * callback works on these same instances. The shared parallel pool is cast to ExecutorService
     * because blockRunOnBackground needs submit and a Future.
     */
    public AssistantDragOverlay(BaseLauncher baseLauncher, LauncherClient launcherClient) {
        this.mLauncher = baseLauncher;
        this.mDragLayer = baseLauncher.getDragLayer();
        this.mWorkSpace = this.mLauncher.getWorkspace();
        this.mDragController = this.mLauncher.getDragController();
        this.mClient = launcherClient;
        this.mUIExecutor = new MainThreadExecutor();
        this.mBackgroundExecutor = (ExecutorService) AsyncTaskExecutorHelper.getParallelExecutor();
        this.mLauncher.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Must be set before updateOverlayState delivers its result or any picker motion event
     * arrives, because both use the callback without a null check.
     */
    public void setDragCallback(AssistantDragCallback assistantDragCallback) {
        this.mDragCallback = assistantDragCallback;
    }

    /**
     * Forwards the new attach state to the drag callback and then queries the overlay's
     * capabilities again, so every attach or detach refreshes mPickerDragToAssistantSupported.
     */
    public void onServiceStateChanged(boolean overlayAttached) {
        if (overlayAttached != this.mWasOverlayAttached) {
            this.mWasOverlayAttached = overlayAttached;
        }
        AssistantDragCallback assistantDragCallback = this.mDragCallback;
        if (assistantDragCallback != null) {
            assistantDragCallback.onServiceStateChanged(overlayAttached);
        }
        updateOverlayState();
    }

    /**
     * Only a progress of exactly 0 ends a drag toward the assistant and resumes workspace
     * animations; any other value pauses them. Float.compare separates the zeros: 0.0f resumes,
     * while 0.3f and -0.0f both pause, because Float.compare(0.0f, -0.0f) returns 1.
     */
    public void onOverlayScrollEnd(float progress) {
        if (Float.compare(0.0f, progress) == 0) {
            this.mDragController.setDraggingToAssistant(false);
            this.mWorkSpace.onOverlayAnimResume();
            return;
        }
        this.mWorkSpace.onOverlayAnimPause();
    }

    /**
     * Both version numbers are ignored; any overlay update only repeats the capability query.
     */
    public void onOverlayUpdate(int oldVersion, int newVersion) {
        updateOverlayState();
    }

    /**
     * Asks the overlay on a background thread whether it supports the picker drop-target switch. A
     * null reply or a missing key counts as false. The result step stores the flag and passes it
     * to mDragCallback.
     */
    private void updateOverlayState() {
        AsyncTaskExecutorHelper.execParallel(voidArr -> {
            BaseBundle call = this.mClient.callOverlay("support_picker_drop_target_switch", "", null);
            return call != null && call.getBoolean("picker_drop_target_switch_support", false);
        }, bool -> {
            this.mPickerDragToAssistantSupported = bool;
            this.mDragCallback.updateOverlayState(this.mPickerDragToAssistantSupported);
        }, null);
    }

    /**
     * Handles overlay requests that need a reply and blocks the calling thread while UI-thread
     * work finishes, each wait bounded at 2000 ms. It returns null for an empty or unknown action
     * and for any wait that times out or fails.
     */
    public Bundle onOverlayCall(String action, String msg, Bundle bundle) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        // The task is created under the lock before getDropLocation is posted, so the UI-thread
        // step fills the same task this call then waits on. The reply carries available_drop_rect,
        // which is an empty Rect when no location is found.
        if ("drag_widget_drop_location".equals(action)) {
            Log.d(TAG, "onOverlayCall: METHOD_DRAG_WIDGET_DROP_LOCATION");
            synchronized (this) {
                this.mWidgetAddTask = new WidgetAddTask();
                this.mLauncher.runOnUiThread(this::getDropLocation);
            }
            return blockRunOnBackground(this.mWidgetAddTask);
        }
        if ("drag_end_with_result".equals(action)) {
            Log.d(TAG, "onOverlayCall: METHOD_DRAG_END_WITH_RESULT");
            if (this.mPaItemInfo == null) {
                Log.d(TAG, "METHOD_DRAG_END_WITH_RESULT mPaItemInfo is null");
                // wait for drag_start to deliver the item, bounded by the background timeout
                blockRunOnBackground(() -> {
                    // Rereads the volatile field on each pass, so the store made by onDragStart on
                    // the UI thread ends the loop.
                    while (this.mPaItemInfo == null) {
                    }
                    return Boolean.TRUE;
                });
            }
            Log.d(TAG, "onOverlayCall: METHOD_DRAG_END_WITH_RESULT stop blocking");
            Bundle result = new Bundle();
            // The bundle must carry the final event under drag_event. Only ACTION_UP counts as a
            // drop; any other action, or a missing event, cancels the drag and replies -1.
            MotionEvent motionEvent = (MotionEvent) bundle.getParcelable("drag_event");
            if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Created before the UI step is posted, so both the null-item branch and the drag
                // source's onDragCompleted find this task.
                this.mDropTask = new BlockingTask<>();
                this.mLauncher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            if (AssistantDragOverlay.this.mPaItemInfo != null) {
                                Log.d(TAG, "METHOD_DRAG_END_WITH_RESULT");
                                // Feeding the ACTION_UP to the drag layer ends the drag, and the
                                // drag source set up in onDragStart then offers true or false to
                                // mDropTask.
                                AssistantDragOverlay.this.mDragLayer.onTouchEvent(AssistantDragOverlay.this.obtainMotionEvent(bundle));
                                AssistantDragOverlay.this.mDragController.setDraggingFromAssistant(false);
                                return;
                            }
                            Log.d(TAG, "METHOD_DRAG_END_WITH_RESULT return null cause of null mPaItemInfo");
                            // When the item has vanished, FALSE is offered at once, so the
                            // background wait returns immediately instead of polling for the full
                            // 2000 ms.
                            if (AssistantDragOverlay.this.mDropTask != null) {
                                AssistantDragOverlay.this.mDropTask.setResult(Boolean.FALSE);
                            }
                            AssistantDragOverlay.this.cancelDrag();
                        }
                    }
                });
                // Two bounds apply here: BlockingTask polls for up to 2000 ms, and
                // blockRunOnBackground also waits up to 2000 ms. If nothing is offered, either
                // limit yields null, which takes the failure branch and replies -1.
                Boolean added = blockRunOnBackground(this.mDropTask);
                MiuiHomeLog.debug(TAG, "onOverlayCall: METHOD_DRAG_END_WITH_RESULT: blockRunOnBackground added = " + added + "  , mDropTask = " + this.mDropTask);
                if (added != null && added) {
                    // drop_result carries the id of the placed widget, read from the field that
                    // matches the item's type.
                    if (this.mPaItemInfo instanceof LauncherAppWidgetProviderInfo) {
                        result.putInt("drop_result", ((LauncherAppWidgetProviderInfo) this.mPaItemInfo).getAppWidgetId());
                    } else if (this.mPaItemInfo instanceof LauncherAppWidgetInfo) {
                        result.putInt("drop_result", ((LauncherAppWidgetInfo) this.mPaItemInfo).getAppWidgetId());
                    } else if (this.mPaItemInfo instanceof MaMlWidgetInfo) {
                        MaMlWidgetInfo maMlWidgetInfo = (MaMlWidgetInfo) this.mPaItemInfo;
                        // A negative cellX means the MaML widget got no cell. The reply is then
                        // -1, and deleteFiles receives true only when no launcher MaML item still
                        // shares its productId.
                        if (this.mPaItemInfo.cellX >= 0) {
                            result.putInt("drop_result", maMlWidgetInfo.gadgetId);
                        } else {
                            result.putInt("drop_result", -1);
                            runOnMainThread(unused -> MIUIWidgetCompat.deleteFiles(maMlWidgetInfo,
                                    !this.mLauncher.getMaMlItems().stream()
                                            .anyMatch(info -> info.productId.equals(maMlWidgetInfo.productId))));
                        }
                    } else if (this.mPaItemInfo instanceof ServiceDeliveryInfo) {
                        result.putInt("drop_result", ((ServiceDeliveryInfo) this.mPaItemInfo).widgetId);
                    } else {
                        Log.e(TAG, "unknown item type");
                        result.putInt("drop_result", -1);
                    }
                    // The lookup in tryStartAddAnimator runs on this thread; it posts the hiding
                    // and animation to the UI thread and clears the drag state there.
                    tryStartAddAnimator();
                } else {
                    Log.e(TAG, "widget drag added fail");
                    result.putInt("drop_result", -1);
                    // Clearing both fields lets the next drag_start and drag_end_with_result pair
                    // start from empty state.
                    this.mPaItemInfo = null;
                    this.mDropTask = null;
                }
                return result;
            }
            Log.e(TAG, "motion event isn't ACTION_UP");
            result.putInt("drop_result", -1);
            // The cancel is posted to the UI thread, and the -1 reply returns without waiting for
            // it.
            this.mLauncher.runOnUiThread(this::cancelDrag);
            return result;
        }
        if ("dragging_with_result".equals(action)) {
            synchronized (this) {
                // This early check avoids posting to the main thread when no overlay drag is
                // active; the posted step checks again, because the drag may be cancelled in
                // between.
                if (this.mPaItemInfo == null) {
                    Log.i(TAG, "METHOD_DRAGGING_WITH_RESULT mPaItemInfo is null");
                    return null;
                }
            }
            return runOnMainThread(reply -> {
                if (this.mPaItemInfo != null) {
                    this.mDragLayer.onTouchEvent(obtainMotionEvent(bundle));
                    // Replies with the workspace's current screen index after the move is applied,
                    // or -1 if the item was cleared first. The whole reply is null if the main
                    // thread does not finish within 2000 ms.
                    reply.putInt("drop_result", this.mLauncher.getWorkspace().getCurrentScreenIndex());
                } else {
                    reply.putInt("drop_result", -1);
                }
            });
        }
        if ("prepare_add_widget".equals(action)) {
            Log.d(TAG, "onOverlayCall: METHOD_PICKER_ADD_PREPARE");
            // If no item can be built, this branch falls through; no later action name matches, so
            // the call ends with null.
            ItemInfo itemInfo = MIUIWidgetCompat.createItemInfo(this.mLauncher, bundle);
            if (itemInfo != null) {
                this.mWidgetAddTask = new WidgetAddTask();
                this.mLauncher.runOnUiThread(() -> onPickerAddWidget(itemInfo));
                return blockRunOnBackground(this.mWidgetAddTask);
            }
        }
        if ("drag_end_prepare".equals(action)) {
            Log.i(TAG, "onOverlayCall: METHOD_DRAG_END_PREPARE");
            // The drop rectangle arrives only when a drag source calls onDragComplete, which
            // happens for picker drags started in onDragStart and for auto drags. In every other
            // case the take in WidgetAddTask never returns, and after 2000 ms the call replies
            // null.
            this.mWidgetAddTask = new WidgetAddTask();
            synchronized (this) {
                MainThreadHelper.sendAsyncRunnable(this.mLauncher, () -> {
                    if (this.mDragLayer != null) {
                        Log.i(TAG, "onOverlayCall: METHOD_DRAG_END_PREPARE deliver dragLayer touch event");
                        // The touch event is sent asynchronously, so this thread does not wait for
                        // it and goes straight to waiting on the task.
                        this.mDragLayer.onTouchEvent(obtainMotionEvent(bundle));
                    } else {
                        Log.e(TAG, "onOverlayCall: METHOD_DRAG_END_PREPARE mDragLayer is null");
                    }
                });
            }
            return blockRunOnBackground(this.mWidgetAddTask);
        }
        if ("get_maml_list".equals(action)) {
            // The MaML list is gathered on the main thread into a fresh Bundle, which is null
            // after a 2000 ms timeout.
            return runOnMainThread(reply -> AssistantInstallCallback.getMaMls(reply));
        }
        if ("support_picker_drop_target_switch".equals(action)) {
            // Both capability queries answer with a constant true.
            Bundle result = new Bundle();
            result.putBoolean("picker_drop_target_switch_support", true);
            return result;
        }
        if ("support_picker_continue_add".equals(action)) {
            Bundle result = new Bundle();
            result.putBoolean("picker_continue_add_support", true);
            return result;
        }
        return null;
    }

    /**
     * Handles one-way overlay notifications with no reply. Drag, view and activity work is handed
     * to the UI thread. edit_mode_change, the scroll flags, pa_scroll_blur, notify_maml_update,
     * pa_cold_start and picker motion events act directly on the calling thread.
     */
    public void onOverlayInvoke(String action, String msg, final Bundle bundle) {
        if (!TextUtils.isEmpty(action)) {
            MiuiHomeLog.debug(TAG, "onOverlayInvoke: method = " + action);
            switch (action) {
                case "add_widget":
                case "drag_end":
                    // Drops the reference to any pending rectangle task, then on the UI thread
                    // plays the add animation with the extra animation enabled and clears the
                    // adding view and the item. startAddAnimator does nothing unless both are
                    // still set.
                    this.mWidgetAddTask = null;
                    this.mLauncher.runOnUiThread(new Runnable() {
                        public void run() {
                            AssistantDragOverlay.this.startAddAnimator(true);
                            AssistantDragOverlay.this.mAddingView = null;
                            AssistantDragOverlay.this.mPaItemInfo = null;
                        }
                    });
                    return;
                case "drag_start":
                    synchronized (this) {
                        // The item is built on the calling thread, while onDragStart runs later on
                        // the UI thread. A null item only makes onDragStart log and return, which
                        // leaves mPaItemInfo null for any drag_end_with_result still waiting.
                        final ItemInfo itemInfo = MIUIWidgetCompat.createItemInfo(this.mLauncher, bundle);
                        MainThreadHelper.sendAsyncRunnable(this.mLauncher, new Runnable() {
                            public void run() {
                                AssistantDragOverlay.this.onDragStart(itemInfo, bundle);
                            }
                        });
                    }
                    return;
                case "deliver_picker_motion_event":
                    MotionEvent motionEvent = (MotionEvent) bundle.getParcelable("picker_motion_event");
                    if (motionEvent != null) {
                        // DOWN turns off dragging to the assistant and UP or CANCEL turns it back
                        // on; MOVE leaves it unchanged. Every event is then passed on to the
                        // picker callback, and a bundle without picker_motion_event is ignored.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            this.mDragCallback.setCanDragToAssistant(false);
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            this.mDragCallback.setCanDragToAssistant(true);
                        }
                        AssistantPickerCallback.INSTANCE.deliverTouchEvent(this.mLauncher, motionEvent);
                        return;
                    }
                    return;
                case "edit_mode_change":
                    // A missing state_open key counts as closing edit mode.
                    this.mLauncher.changeMIUIWidgetEditMode(bundle.getBoolean("state_open", false));
                    return;
                case "drag_pointer":
                    this.mLauncher.runOnUiThread(new Runnable() {
                        public void run() {
                            // Unlike dragging, which calls onTouchEvent directly, this goes
                            // through dispatchTouchEvent, so the drag layer's normal dispatch path
                            // handles the pointer.
                            AssistantDragOverlay.this.mDragLayer.dispatchTouchEvent(AssistantDragOverlay.this.obtainMotionEvent(bundle));
                        }
                    });
                    return;
                case "drag_cancel":
                    this.mLauncher.runOnUiThread(new Runnable() {
                        public void run() {
                            AssistantDragOverlay.this.cancelDrag();
                        }
                    });
                    return;
                case "scroll_start":
                    this.mLauncher.setScrollingInAssistant(true);
                    return;
                case "replace_widget":
                    this.mLauncher.runOnUiThread(new Runnable() {
                        public void run() {
                            MIUIWidgetReplaceHandler.replaceWidget(AssistantDragOverlay.this.mLauncher, bundle);
                        }
                    });
                    return;
                case "notify_maml_update":
                    AssistantInstallCallback.upgradeMaMls(bundle);
                    return;
                case "drag_prepare":
                    // The enable flag sets dragging-from-assistant and selects the hideOverlay
                    // argument, 2 when enabled and 1 otherwise. Any current DragView that has
                    // content is then made visible.
                    final boolean enable = bundle.getBoolean("assistant_enable");
                    Log.d(TAG, "onOverlayInvoke:METHOD_DRAG_PREPARE enable = " + enable);
                    this.mLauncher.runOnUiThread(new Runnable() {
                        public void run() {
                            if (AssistantDragOverlay.this.mClient != null) {
                                Log.d(AssistantDragOverlay.TAG, "METHOD_DRAG_PREPARE hideOverlay");
                                AssistantDragOverlay.this.mDragController.setDraggingFromAssistant(enable);
                                AssistantDragOverlay.this.mClient.hideOverlay(enable ? 2 : 1);
                            }
                            if (AssistantDragOverlay.this.mDragController.getCurrentDragObject() != null) {
                                Log.d(AssistantDragOverlay.TAG, "METHOD_DRAG_PREPARE show dragView");
                                DragView dragView = (DragView) AssistantDragOverlay.this.mDragController.getCurrentDragObject().getDragView();
                                if (!(dragView == null || dragView.getContent() == null)) {
                                    dragView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                    return;
                case "scroll_end":
                    this.mLauncher.setScrollingInAssistant(false);
                    return;
                case "dragging":
                    this.mLauncher.runOnUiThread(new Runnable() {
                        public void run() {
                            AssistantDragOverlay.this.mDragLayer.onTouchEvent(AssistantDragOverlay.this.obtainMotionEvent(bundle));
                        }
                    });
                    return;
                case "transfer_start_activity":
                    this.mLauncher.runOnUiThread(new Runnable() {
                        public void run() {
                            // Starts the intent from the launcher. It reuses the widget launch
                            // options only when the widget view recorded by
                            // WidgetTypeIconAnimHelper hosts the same app widget id as the bundle.
                            // For example, host id 17 with bundle id 17 takes the helper's options
                            // with extra_is_clear_cache_agent set to false. Bundle id -1 gets
                            // basic ActivityOptions, and a missing intent starts nothing.
                            int hostWidgetId = -1;
                            Intent intent = (Intent) bundle.getParcelable("transfer_start_activity_intent");
                            int widgetId = bundle.getInt("transfer_start_activity_widget_id", -1);
                            if (intent != null) {
                                Bundle options = null;
                                WidgetTypeIconAnimHelper widgetTypeIconAnimHelper = AssistantDragOverlay.this.mLauncher.getWidgetTypeIconAnimHelper();
                                if (widgetTypeIconAnimHelper != null) {
                                    WidgetTypeIconAnimHelper.LaunchAppWidgetViewInfo widgetViewInfo = widgetTypeIconAnimHelper.getWidgetViewInfo();
                                    if (widgetViewInfo != null) {
                                        if (widgetViewInfo.getStartActivityWidgetView() != null && widgetViewInfo.getStartActivityWidgetView() instanceof LauncherWidgetView) {
                                            AppWidgetHostView hostView = ((LauncherWidgetView) widgetViewInfo.getStartActivityWidgetView()).getHostView();
                                            if (hostView != null) {
                                                hostWidgetId = hostView.getAppWidgetId();
                                            }
                                        }
                                        // The positive check stops two missing ids, both
                                        // defaulting to -1, from counting as a match.
                                        if (hostWidgetId > 0 && hostWidgetId == widgetId) {
                                            widgetViewInfo.setPendingStartAppPackage(intent.getPackage());
                                            options = widgetViewInfo.getOptions();
                                        }
                                    }
                                }
                                if (options != null) {
                                    options.putBoolean("extra_is_clear_cache_agent", false);
                                } else {
                                    options = ActivityOptions.makeBasic().toBundle();
                                }
                                AssistantDragOverlay.this.mLauncher.startActivity(intent, options);
                            }
                        }
                    });
                    return;
                case "pa_scroll_blur":
                    // A missing scroll_blur key falls back to 3, and the same value is kept for
                    // getPAScrollBlurState.
                    int scrollBlur = bundle.getInt("scroll_blur", 3);
                    this.mLauncher.setPAScrollBlur(scrollBlur);
                    this.mPAScrollBlurState = scrollBlur;
                    return;
                case "open_classic_picker":
                    this.mLauncher.runOnUiThread(new Runnable() {
                        public void run() {
                            AssistantDragOverlay.this.mLauncher.showWidgetsPreviewLayout(true);
                        }
                    });
                    return;
                case "pa_cold_start":
                    // Only the cold_start_optimize flag, false when absent, is forwarded, posted
                    // as a message on the shared event bus.
                    AsyncTaskExecutorHelper.getEventBus().post(new AssistantColdStartMessage(bundle.getBoolean("cold_start_optimize", false)));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Every caller in this class runs it on the UI thread. It clears the dragging-from-assistant
     * flag, cancels the launcher's active drag and forgets the overlay item.
     */
    private void cancelDrag() {
        this.mDragController.setDraggingFromAssistant(false);
        this.mLauncher.getDragController().cancelDrag();
        this.mPaItemInfo = null;
    }

    /**
     * Runs on the UI thread. It rejects a null item or a null or empty bundle, then stores the
     * item, replays the overlay's event and starts a launcher drag with a transparent drawable
     * placed over the overlay's preview.
     */
    private void onDragStart(final ItemInfo itemInfo, final Bundle bundle) {
        if (itemInfo == null || bundle == null || bundle.isEmpty()) {
            Log.d(TAG, "onDragStart failure itemInfo = " + itemInfo);
            return;
        }
        synchronized (this) {
            this.mPaItemInfo = itemInfo;
            Log.i(TAG, "onDragStart " + this.mPaItemInfo.printDetail());
            // The overlay's event goes through interception and is then followed by a move one
            // pixel right and down, so the drag layer has a starting position and a movement
            // before startDrag.
            this.mDragLayer.onInterceptTouchEvent(obtainMotionEvent(bundle));
            this.mDragLayer.onTouchEvent(mockMoveEvent(bundle));
            final String source = bundle.getString("drag_source");
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            final int previewLeft = bundle.getInt("preview_left");
            final int previewTop = bundle.getInt("preview_top");
            // For example, preview_left 100, preview_top 200, width 300 and height 150 give bounds
            // (100, 200, 400, 350).
            colorDrawable.setBounds(previewLeft, previewTop, bundle.getInt("preview_width") + previewLeft, bundle.getInt("preview_height") + previewTop);
            Rect bounds = colorDrawable.copyBounds();
            RectF rectF = new RectF(bounds);
            // A new ImageView has no drawable, so its image matrix is the identity and mappedRect
            // keeps the preview's size.
            Matrix imageMatrix = new ImageView(this.mLauncher).getImageMatrix();
            RectF mappedRect = new RectF();
            imageMatrix.mapRect(mappedRect, rectF);
            if ("picker".equals(source)) {
                // Picker drags move the drawable to the origin and enlarge it by 1.1 in each
                // dimension: a 300 by 150 preview becomes (0, 0, 330, 165). Other sources keep the
                // preview's screen position.
                colorDrawable.setBounds(0, 0, (int) (mappedRect.width() * 1.1f), (int) (mappedRect.height() * 1.1f));
            }
            AssistantDragSource dragSource = new AssistantDragSource(source, !this.mPickerDragToAssistantSupported) {
                public void onDragCompleted(DropTarget dropTarget, IDragObject iDragObject) {
                    // The identity check ignores completions that belong to other drags. Only
                    // picker drags go on to compute the animation rectangle for mWidgetAddTask.
                    if (((ItemInfo) iDragObject.getDragInfo()) == itemInfo) {
                        if (AssistantDragOverlay.this.mDropTask != null) {
                            AssistantDragOverlay.this.mDropTask.setResult(Boolean.valueOf(dropTarget != null));
                        } else {
                            Log.e(AssistantDragOverlay.TAG, "mDropTask is null");
                        }
                        if ("picker".equals(source)) {
                            AssistantDragOverlay.this.onDragComplete(iDragObject);
                        }
                    }
                }
            };
            this.mLauncher.getDragController().startDrag(colorDrawable, false, itemInfo, previewLeft, previewTop, 0.0f, dragSource, 2);
            // Once startDrag returns, the drawable gets its preview-position bounds back, which
            // undoes the origin-based 1.1 sizing for picker drags.
            colorDrawable.setBounds(bounds);
        }
    }

    /**
     * Chooses the first workable target: the current valid drop screen, then the last screen if it
     * has room for the item's span, else a new screen appended at the end. With three screens and
     * no room, for example, the item goes to new index 3 once insertNewScreen runs its callback.
     */
    private void onPickerAddWidget(final ItemInfo itemInfo) {
        if (itemInfo != null) {
            final Workspace workspace = this.mLauncher.getWorkspace();
            this.mPaItemInfo = itemInfo;
            CellScreen currentValidDropScreen = workspace.getCurrentValidDropScreen(itemInfo.spanX, itemInfo.spanY);
            if (currentValidDropScreen != null) {
                addWidgetToScreen(itemInfo, workspace, currentValidDropScreen.getCellLayout().getScreenId());
                return;
            }
            final int lastScreenIndex = workspace.getScreenCount() - 1;
            if (workspace.isScreenHasValidArea(lastScreenIndex, itemInfo.spanX, itemInfo.spanY)) {
                workspace.updateCurrentIndex(lastScreenIndex);
                addWidgetToScreen(itemInfo, workspace, workspace.getScreenIdByIndex(lastScreenIndex));
                return;
            }
            final int newScreenIndex = workspace.getScreenCount();
            this.mLauncher.insertNewScreen(newScreenIndex, new Runnable() {
                public void run() {
                    // The scroll bounds are refreshed before moving to the inserted index, and
                    // only then is the widget added there.
                    workspace.refreshScrollBound();
                    workspace.updateCurrentIndex(newScreenIndex);
                    AssistantDragOverlay.this.addWidgetToScreen(itemInfo, workspace, workspace.getScreenIdByIndex(newScreenIndex));
                }
            });
        }
    }

    /**
     * Places a picker item without a finger drag. A 1 by 1 transparent holder tagged with the item
     * is auto-dragged onto the workspace, and the completion leads to onDragComplete, which offers
     * the animation rectangle that prepare_add_widget waits for.
     */
    private void addWidgetToScreen(final ItemInfo itemInfo, Workspace workspace, long screenId) {
        itemInfo.screenId = screenId;
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        colorDrawable.setBounds(0, 0, 1, 1);
        View[] viewArr = {this.mLauncher.getDragController().createDrawableHolder(colorDrawable, 0, 0, itemInfo)};
        viewArr[0].setTag(itemInfo);
        AssistantDragSource dragSource = new AssistantDragSource("picker") {
            public void onDragCompleted(DropTarget dropTarget, IDragObject iDragObject) {
                ItemInfo dragInfo = (ItemInfo) iDragObject.getDragInfo();
                if (dragInfo == itemInfo) {
                    Log.d(AssistantDragOverlay.TAG, "onPickerAddWidget completed:" + dragInfo.printDetail());
                    // Posting to the drag layer defers onDragComplete until the drop handling that
                    // called onDragCompleted has returned.
                    AssistantDragOverlay.this.mDragLayer.post(new Runnable() {
                        public void run() {
                            AssistantDragOverlay.this.onDragComplete(iDragObject);
                        }
                    });
                }
            }
        };
        itemInfo.screenId = screenId;
        this.mLauncher.getDragController().startAutoDrag(viewArr, dragSource, workspace, 2, 0);
    }

    /**
     * Finds the view the drop created and offers its on-screen rectangle, scaled by the cell
     * layout's scale, to mWidgetAddTask. An empty Rect is offered when no view is found. For
     * example, location (40, 300), size 500 by 250 and scale 0.9 give Rect(40, 300, 490, 525).
     */
    private void onDragComplete(IDragObject iDragObject) {
        View view;
        ItemInfo itemInfo = (ItemInfo) iDragObject.getDragInfo();
        Log.d(TAG, "onDragComplete screenId = " + itemInfo.screenId);
        CellLayout cellLayoutById = this.mWorkSpace.getCellLayoutById(itemInfo.screenId);
        if (cellLayoutById != null) {
            view = getCellChild(cellLayoutById, (ItemInfo) iDragObject.getDragInfo());
        } else {
            view = null;
        }
        this.mAddingView = view;
        if (this.mAddingView == null) {
            WidgetAddTask widgetAddTask = this.mWidgetAddTask;
            if (widgetAddTask != null) {
                widgetAddTask.setAnimationRect(new Rect(0, 0, 0, 0));
                return;
            }
            return;
        }
        // The rectangle measures the host view of a HostViewContainer, the Gadget itself, or
        // otherwise the widget_container child.
        if (this.mAddingView instanceof HostViewContainer) {
            view = ((HostViewContainer) this.mAddingView).getHostView();
        } else {
            view = this.mAddingView instanceof Gadget ? this.mAddingView : this.mAddingView.findViewById(R.id.widget_container);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int width = (int) (view.getWidth() * cellLayoutById.getScaleX());
        int height = (int) (view.getHeight() * cellLayoutById.getScaleY());
        WidgetAddTask widgetAddTask = this.mWidgetAddTask;
        if (widgetAddTask != null) {
            widgetAddTask.setAnimationRect(new Rect(left, top, left + width, top + height));
        }
        // The placed view stays hidden until startAddAnimator makes it visible, and the
        // workspace's earlier screen transition type is restored.
        this.mAddingView.setVisibility(View.INVISIBLE);
        this.mWorkSpace.setScreenTransitionType(this.mWorkSpace.getPreviousScreenTransitionType());
    }

    /**
     * Runs on the UI thread. It prefers the current screen when it has room for the item's span
     * and otherwise keeps the item's existing screenId. The rectangle is the cell background's
     * screen position shifted by half the MIUI widget top padding, with its size scaled. For
     * example, a background at (60, 400) with padding 24, size 1000 by 1200 and scale 0.8 gives
     * Rect(48, 388, 848, 1348).
     */
    private void getDropLocation() {
        Log.d(TAG, "getDropLocation: mPaItemInfo == null = " + (this.mPaItemInfo == null));
        if (this.mPaItemInfo == null) {
            setEmptyResult();
            return;
        }
        ItemInfo itemInfo = this.mPaItemInfo;
        Workspace workspace = this.mLauncher.getWorkspace();
        CellScreen currentCellScreen = workspace.getCurrentCellScreen();
        if (currentCellScreen != null && workspace.isScreenHasValidArea(workspace.getCurrentScreenIndex(), itemInfo.spanX, itemInfo.spanY)) {
            Log.d(TAG, "getDropLocation: currentCellScreen  = " + currentCellScreen.getCellLayout().getScreenId());
            itemInfo.screenId = currentCellScreen.getCellLayout().getScreenId();
        }
        Log.d(TAG, "getDropLocation screenId = " + itemInfo.screenId);
        CellLayout cellLayoutById = workspace.getCellLayoutById(itemInfo.screenId);
        if (cellLayoutById == null) {
            Log.w(TAG, "getDropLocation cellLayout = is null setEmptyResult");
            setEmptyResult();
            return;
        }
        View cellBackground = cellLayoutById.getCellBackground();
        int miuiWidgetPaddingTop = DeviceConfigs.getMiuiWidgetPaddingTop() / 2;
        int[] location = new int[2];
        cellBackground.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // A location of exactly (0, 0) is treated as invalid and answered with an empty rectangle.
        if (x == 0 && y == 0) {
            Log.w(TAG, "getDropLocation: invalid bgLocationOnScreen");
            setEmptyResult();
            return;
        }
        int left = x - miuiWidgetPaddingTop;
        int width = (int) (cellBackground.getWidth() * cellLayoutById.getScaleX());
        int height = (int) (cellBackground.getHeight() * cellLayoutById.getScaleY());
        int top = y - miuiWidgetPaddingTop;
        if (this.mWidgetAddTask != null) {
            Rect rect = new Rect(left, top, left + width, top + height);
            Log.d(TAG, "onDragComplete: rect = " + rect);
            this.mWidgetAddTask.setAnimationRect(rect);
        }
        this.mWorkSpace.setScreenTransitionType(this.mWorkSpace.getPreviousScreenTransitionType());
    }

    /**
     * An empty Rect still wakes the waiting call, so the overlay gets an empty rectangle at once
     * instead of a null after the timeout.
     */
    private void setEmptyResult() {
        WidgetAddTask widgetAddTask = this.mWidgetAddTask;
        if (widgetAddTask != null) {
            widgetAddTask.setAnimationRect(new Rect(0, 0, 0, 0));
        }
    }

    /**
     * Called from the overlay call thread: the view lookup runs there and the visual work is
     * posted to the UI thread. If no view is found, the item and drop task stay set until a later
     * drag_end, add_widget or cancel clears them.
     */
    private void tryStartAddAnimator() {
        if (this.mPaItemInfo != null) {
            final ItemInfo itemInfo = this.mPaItemInfo;
            Log.d(TAG, "tryStartAddAnimator screenId = " + itemInfo.screenId);
            View view = null;
            CellLayout cellLayoutById = this.mWorkSpace.getCellLayoutById(itemInfo.screenId);
            if (cellLayoutById != null) {
                view = getCellChild(cellLayoutById, itemInfo);
            }
            this.mAddingView = view;
            if (this.mAddingView == null) {
                Log.d(TAG, "run: tryStartAddAnimator mAddingView is null! ");
            } else {
                this.mLauncher.runOnUiThread(new Runnable() {
                    public void run() {
                        AssistantDragOverlay.this.mAddingView.setVisibility(View.INVISIBLE);
                        AssistantDragOverlay.this.mWorkSpace.setScreenTransitionType(AssistantDragOverlay.this.mWorkSpace.getPreviousScreenTransitionType());
                        AssistantDragOverlay.this.startAddAnimator(false);
                        AssistantDragOverlay.this.mAddingView = null;
                        AssistantDragOverlay.this.mPaItemInfo = null;
                        AssistantDragOverlay.this.mDropTask = null;
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless both the item and the adding view are set. A negative screenId still
     * makes the view visible but skips the animator.
     */
    private void startAddAnimator(boolean needsExtraAnimation) {
        if (this.mPaItemInfo != null && this.mAddingView != null) {
            this.mAddingView.setVisibility(View.VISIBLE);
            long screenId = this.mPaItemInfo.screenId;
            Log.i(TAG, "startAddAnimator screenId = " + screenId);
            if (screenId >= 0) {
                new MIUIWidgetAddAnimator().start(this.mWorkSpace.getCellLayoutById(screenId), this.mAddingView, needsExtraAnimation);
            }
        }
    }

    /**
     * Scans the children in order and matches either the very same ItemInfo object or, for two
     * MIUIAppWidgetInfo values, an equal app widget id; it returns null when nothing matches. Each
     * child's tag must be an ItemInfo or null for the cast to hold.
     */
    public View getCellChild(CellLayout cellLayout, ItemInfo itemInfo) {
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            View childAt = cellLayout.getChildAt(i);
            ItemInfo childInfo = (ItemInfo) childAt.getTag();
            if (childInfo == itemInfo) {
                return childAt;
            }
            if ((childInfo instanceof MIUIAppWidgetInfo) && (itemInfo instanceof MIUIAppWidgetInfo) && ((MIUIAppWidgetInfo) childInfo).getAppWidgetId() == ((MIUIAppWidgetInfo) itemInfo).getAppWidgetId()) {
                return childAt;
            }
        }
        return null;
    }

    /**
     * Works on a copy, so the drag layer's handling never touches the event held in the bundle.
     * The bundle must contain drag_event.
     */
    private MotionEvent obtainMotionEvent(Bundle bundle) {
        return MotionEvent.obtain((MotionEvent) bundle.getParcelable("drag_event"));
    }

    /**
     * Builds a move one millisecond later and one pixel right and down. An event at (200, 500)
     * with event time 1000 becomes a move at (201, 501) at time 1001, and its down time is also
     * shifted by one.
     */
    private MotionEvent mockMoveEvent(Bundle bundle) {
        MotionEvent motionEvent = (MotionEvent) bundle.getParcelable("drag_event");
        return MotionEvent.obtain(motionEvent.getDownTime() + 1, motionEvent.getEventTime() + 1, MotionEvent.ACTION_MOVE, motionEvent.getX() + 1.0f, motionEvent.getY() + 1.0f, motionEvent.getPressure(), motionEvent.getSize(), motionEvent.getMetaState(), motionEvent.getXPrecision(), motionEvent.getYPrecision(), motionEvent.getDeviceId(), motionEvent.getEdgeFlags());
    }

    /**
     * The consumer fills a fresh Bundle on the main thread while the caller waits up to 2000 ms.
     * Any failure, timeout included, is printed and turned into null.
     */
    private Bundle runOnMainThread(final Consumer<Bundle> consumer) {
        try {
            return this.mUIExecutor.submit(() -> {
                Bundle bundle = new Bundle();
                consumer.accept(bundle);
                return bundle;
            }).get(2000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the callable on the background pool and waits up to 2000 ms. On a timeout or failure it
     * cancels the future with an interrupt and returns null. For example, a WidgetAddTask that
     * never receives a Rect times out, and the interrupt ends its blocking take.
     */
    private <T> T blockRunOnBackground(Callable<T> callable) {
        Future<T> future = null;
        try {
            future = this.mBackgroundExecutor.submit(callable);
            return future.get(2000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            if (future != null) {
                future.cancel(true);
            }
            return null;
        }
    }

    public int getPAScrollBlurState() {
        return this.mPAScrollBlurState;
    }

    /**
     * A single-slot hand-off from the UI thread to a waiting background call. call blocks in take
     * until a Rect arrives and relies on the caller's 2000 ms bound to stop waiting.
     */
    private static final class WidgetAddTask implements Callable<Bundle> {
        private ArrayBlockingQueue<Rect> mRectQueue;

        public WidgetAddTask() {
            this.mRectQueue = new ArrayBlockingQueue<>(1);
        }

        public void setAnimationRect(Rect rect) {
            MiuiHomeLog.debug(AssistantDragOverlay.TAG, "WidgetAddTask setAnimationRect rect = " + rect);
            // offer never blocks the UI thread; once the slot is full, any later Rect is dropped.
            this.mRectQueue.offer(rect);
        }

        @Override
        public Bundle call() throws Exception {
            Bundle bundle = new Bundle();
            bundle.putParcelable("available_drop_rect", this.mRectQueue.take());
            return bundle;
        }
    }

    /**
     * Same single slot as WidgetAddTask, but call limits its own wait to 2000 ms and returns null
     * if nothing arrives. If setResult(TRUE) and then setResult(FALSE) both happen before call,
     * call returns TRUE.
     */
    private static final class BlockingTask<T> implements Callable<T> {
        private ArrayBlockingQueue<T> mRectQueue;

        public BlockingTask() {
            this.mRectQueue = new ArrayBlockingQueue<>(1);
        }

        public void setResult(T result) {
            this.mRectQueue.offer(result);
        }

        @Override
        public T call() throws Exception {
            return this.mRectQueue.poll(2000, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
    }
}
