/*
 * Hosts the recents task stack view and an empty-state label, and turns launcher, EventBus and
 * split-screen signals into updates of both. The TaskStackView is created on demand by
 * checkTaskStackViewValid during onReload; task lists come from RecentsModel.fetchTaskList, are
 * wrapped in a new TaskStack on the main-thread executor, and are applied through onReload
 * followed by updateStack, which also toggles the empty label and marks the launch target from
 * mRunningTaskId. EventBus, launcher state and split-visible-bound listeners are added in
 * onAttachedToWindow and removed in onDetachedFromWindow. The remaining code drives per-frame task
 * view transforms for app-to-recents and launch animations, quick switching to a neighbouring task
 * or returning home, and the two-step split-select flow that uses a floating task view and
 * SplitSelectStateController.
 */
package com.miui.home.recents.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.isolate.folme.FolmeUtils;
import com.miui.home.launcher.AnalyticalDataCollectorForRecents;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragLayer;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.LauncherState;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.ForegroundTaskHelper;
import com.miui.home.recents.OverviewComponentObserver;
import com.miui.home.recents.RecentsModel;
import com.miui.home.recents.RecentsSoscController;
import com.miui.home.recents.RecentsSoscStateHelper;
import com.miui.home.recents.RecentsWindowController;
import com.miui.home.recents.ScreenPinnedHelper;
import com.miui.home.recents.TaskStackViewLayoutStyle;
import com.miui.home.recents.TouchInteractionService;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.CommonStartActivityInfo;
import com.miui.home.recents.event.PairTaskClickEvent;
import com.miui.home.recents.event.PairTaskClickEventInfo;
import com.miui.home.recents.event.StartActivityEvent;
import com.miui.home.recents.event.StartActivityEventInfo;
import com.miui.home.recents.messages.ClickTaskViewEvent;
import com.miui.home.recents.messages.HideRecentsEvent;
import com.miui.home.recents.messages.MultiWindowStateChangedEvent;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.SplitSelectStateController;
import com.miui.home.recents.util.SpringAnimationImpl;
import com.miui.home.recents.util.SpringAnimationUtils;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.home.smallwindow.messages.OpenSmallWindowsEvent;
import com.miui.home.state.api.ILauncherState;
import com.miui.home.state.api.StateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import miui.app.MiuiFreeFormManager;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentsView extends FrameLayout implements StateListener, RecentsSoscStateHelper.RecentSoscListener {
    /**
     * Set true when updateTaskStackViewBounds starts its hide-then-show animation, and cleared by
     * that animation's end callback or by mMultiScreenChangeAnimTimeOutRunnable, whichever runs
     * first.
     */
    private boolean mIsMultiScreenChangeAnimRunning = false;
    /**
     * True after a reload that needs a fresh layout; the next onLayout clears it and resets this
     * view's translationY to 0.
     */
    private boolean mAwaitingFirstLayout = true;
    /**
     * Target rect recorded when stack alignment runs at progress 0; later frames compare against
     * it to tell whether the target moved while returning to recents.
     */
    private RectF mTargetInitRect;

    /**
     * Kept even while no stack view exists, so a TaskStackView created later in
     * checkTaskStackViewValid is handed the latest insets.
     */
    @ViewDebug.ExportedProperty(category = "recents")
    private Rect mVisualRotationSystemInsets = new Rect();
    /**
     * -1 means no running task; this id decides which tasks get isLaunchTarget and which view
     * getRunningTaskView returns.
     */
    private int mRunningTaskId = -1;

    private TextView mEmptyView;
    private TaskStackView mTaskStackView;
    public SpringAnimationImpl mSpringAnimationImpl;
    /**
     * Work queued only by a half-split bounds change; the hide phase of updateTaskStackViewBounds
     * runs it once and then nulls it.
     */
    private Runnable mMultiWindowChangedRunnable = null;
    /**
     * Starts true, so a first setInOverviewState(true) returns early and does not trigger a
     * reload.
     */
    private boolean mInOverviewState = true;
    /**
     * Cached so a TaskStackView created later starts with the current dragging flag.
     */
    private boolean mIsEnterRecentsDragging = false;

    private boolean mIsInSplitSelectState;
    /**
     * -1 means no split selection has been started; initiateSplitSelect sets it to 1, and
     * resetFromSplitSelectionState uses -1 to skip its teardown.
     */
    private int mSplitHiddenTaskViewIndex = -1;
    private FloatingTaskView mFirstFloatingTaskView;
    private SplitSelectStateController mSplitSelectStateController;

    /**
     * Java field initializers run after the FrameLayout super constructor, so getContext() already
     * returns the view's context here.
     */
    private final Toast mSplitToast = Toast.makeText(getContext(), R.string.toast_split_select_app, Toast.LENGTH_SHORT);
    private final Toast mSplitUnsupportedToast = Toast.makeText(getContext(), R.string.toast_split_app_unsupported, Toast.LENGTH_SHORT);

    /**
     * Fallback that clears the animation-running flag 2000 ms after updateTaskStackViewBounds
     * starts, in case the animation end callback never arrives.
     */
    private Runnable mMultiScreenChangeAnimTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            setIsMultiScreenChangeAnimRunning(false);
            Log.d("RecentsView" , "mMultiScreenChangeAnimTimeOutRunnable, callback time out");
        }
    };
    /**
     * Home intent built once in the constructor and used by startHome when home and overview are
     * separate components.
     */
    private Intent mHomeIntent;

    public RecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * setWillNotDraw(false) makes the framework call this view's own drawing, which FrameLayout
     * otherwise skips. The empty label is inflated with attachToRoot false and then added, so it
     * is the first child; the stack view, added later, sits above it.
     */
    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        mEmptyView = (TextView) inflater.inflate(R.layout.recents_empty, this, false);
        addView(mEmptyView);
        mSpringAnimationImpl = new SpringAnimationImpl(this);
        mHomeIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * initiateSplitSelect, confirmSplitSelect and isSplitSelectTaskInSmallWindowState read this
     * controller, so init must run before split selection is used.
     */
    public void init(SplitSelectStateController controller){
        mSplitSelectStateController = controller;
    }

    public void setVisibility(int visibility) {
        // Logs every visibility change before applying it; the behaviour of setVisibility is
        // otherwise unchanged.
        android.util.Log.d("OnGlobalListenerError", "RecentsView setVisibility :" + visibility);
        super.setVisibility(visibility);
    }

    public void requestLayout() {
        // Records whether the parent already has a layout request pending, or "parent null" when
        // detached, around the normal requestLayout.
        String parentLayoutRequested = getParent() == null ? "parent null":getParent().isLayoutRequested() +"";
        Log.d("OnGlobalListenerError", "RecentsView before requestLayout isParentLayoutRequested = " + parentLayoutRequested);
        super.requestLayout();
        Log.d("OnGlobalListenerError", "RecentsView after requestLayout");
    }

    public void onReload(boolean isOnConfigurationChange) {
        // checkTaskStackViewValid returns true only for an existing stack view on a configuration
        // change, so the awaiting-first-layout flag is set in every other case: a newly created
        // view, or an existing one reloaded without a configuration change.
        mAwaitingFirstLayout = !checkTaskStackViewValid(isOnConfigurationChange);
        // Runs after the validity check, so mTaskStackView is never null here.
        this.mTaskStackView.onReload(isOnConfigurationChange);
    }

    /**
     * Creates the stack view on first use, copying the cached dragging flag, insets and layout
     * direction, adding it as a child and handing it to a RecentsContainer parent. Returns false
     * when it just created the view; otherwise returns the passed flag.
     */
    public boolean checkTaskStackViewValid(boolean isOnConfigurationChange) {
        if (this.mTaskStackView == null) {
            this.mTaskStackView = new TaskStackView(getContext());
            this.mTaskStackView.setEnterRecentsDragging(this.mIsEnterRecentsDragging);
            this.mTaskStackView.setVisualRotationSystemInsets(this.mVisualRotationSystemInsets);
            addView(this.mTaskStackView);
            mTaskStackView.setLayoutDirection(getLayoutDirection());
            if (getParent() != null && (getParent() instanceof RecentsContainer)) {
                ((RecentsContainer) getParent()).setTaskStackView(this.mTaskStackView);
            }
            // Registers on the EventBus only while attached; if the view is created while
            // detached, onAttachedToWindow registers it later instead.
            if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this.mTaskStackView) && isAttachedToWindow()) {
                AsyncTaskExecutorHelper.getEventBus().register(this.mTaskStackView);
            }
            return false;
        }
        return isOnConfigurationChange;
    }

    public void onDarkModeChanged() {
        if (mTaskStackView != null) {
            mTaskStackView.onDarkModeChanged();
        }
    }

    /**
     * Expects the stack view to exist, so callers run onReload first, as onStackLoaded and the
     * multi-window handler do. Launch-target flags are refreshed after the new tasks are set,
     * because setCurrentTaskId may have run before they existed.
     */
    public void updateStack(TaskStack stack) {
        this.mTaskStackView.setTasks(stack);
        mTaskStackView.requestLayout();
        updateEmptyView();
        updateTaskIsLauncherTarget();
    }

    public void updateEmptyView() {
        TaskStack stack = getStack();
        // A missing stack leaves both views as they are; only a stack with zero tasks shows the
        // empty message.
        if (stack == null) {
            Log.e("RecentsView", "enterRecent: recentView stack is null");
            return;
        }
        if (stack.getTaskCount() > 0) {
            hideEmptyViewAndShowTaskStackView();
        } else {
            showEmptyView(R.string.recents_empty_message);
        }
    }

    public TaskStack getStack() {
        if (mTaskStackView != null) {
            return this.mTaskStackView.getStack();
        }
        return null;
    }

    public TaskStackView getTaskStackView() {
        return mTaskStackView;
    }

    public void showEmptyView(int resId) {
        this.mEmptyView.setText(resId);
        // With split-screen support the label is shifted toward the middle of the area predicted
        // to stay visible before it fades in.
        if (SoscSplitScreenController.getInstance().isSupportSosc()) {
            translateForRecentsVisibleBound(this.mEmptyView, RecentsSoscController.getInstance().getRecentStateHelp().getPredictRecentsVisibleBound());
        }
        this.mEmptyView.setVisibility(VISIBLE);
        Folme.useAt(this.mEmptyView).visible().show(new AnimConfig().setEase(-2, 1.0f, 0.2f));
    }

    public void hideEmptyViewAndShowTaskStackView() {
        hideEmptyView();
        this.mTaskStackView.setVisibility(VISIBLE);
        // bringToFront moves the stack view to the end of the child list, so it draws above the
        // empty label and gets touches before it.
        this.mTaskStackView.bringToFront();
    }

    public void hideEmptyView() {
        // Only starts the fade-out when the label is currently VISIBLE; the label is not set to
        // GONE here.
        if (this.mEmptyView != null && this.mEmptyView.getVisibility() == VISIBLE) {
            Folme.useAt(this.mEmptyView).visible().hide(new AnimConfig().setEase(-2, 1.0f, 0.2f));
        }
    }

    protected void onAttachedToWindow() {
        RecentsSoscController.getInstance().getRecentStateHelp().addRecentSoscListener(this);
        // greenrobot EventBus throws when a subscriber registers twice, hence the isRegistered
        // guards on both registrations.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
        // Covers a stack view that was created while this view was detached.
        if (this.mTaskStackView != null && !AsyncTaskExecutorHelper.getEventBus().isRegistered(this.mTaskStackView)) {
            AsyncTaskExecutorHelper.getEventBus().register(this.mTaskStackView);
        }
        BaseLauncher launcher = Application.getLauncher();
        // Without a launcher no state listener is added, so onStateTransitionStart and
        // onStateTransitionComplete are not called.
        if (launcher != null) {
            launcher.getStateManager().addStateListener(this);
        }
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors onAttachedToWindow: the split-bound listener, both EventBus subscribers and the
        // launcher state listener are removed.
        RecentsSoscController.getInstance().getRecentStateHelp().removeRecentSoscListener(this);
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
        if (this.mTaskStackView != null && AsyncTaskExecutorHelper.getEventBus().isRegistered(this.mTaskStackView)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this.mTaskStackView);
        }
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            launcher.getStateManager().removeStateListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClickTaskViewEvent event) {
        String switchType;
        String switchTarget;
        // Only sends analytics. An unknown task id ends here, and the reported index is -1 when no
        // task view shows the task.
        Task task = RecentsModel.getInstance(getContext()).findTaskById(event.getTaskId());
        if (task == null) {
           return;
        }
        int targetIndex = getTaskIndexById(task.key.id);
        if (task.hasMultipleTasks()) {
            // A paired task reports both package names joined after a fixed prefix; a single task
            // reports its own package.
            switchTarget = "apppairs_" + task.cti1Key.getPackageName() + "_" + task.cti2Key.getPackageName();
            switchType = "分屏组合";
        } else {
            switchTarget = task.key.getPackageName();
            switchType = "独立app";
        }
        AnalyticalDataCollectorForRecents.sendSwitchAppEvent("clickToSwitch", switchTarget,targetIndex, switchType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideRecentsEvent event) {
        // A null event is ignored; otherwise the exit may be announced for accessibility before
        // going home.
        if (event != null) {
            if (event.mIsAnnounceForAccessibility) {
                Utilities.announceForAccessibility(R.string.accessibility_recent_task_exit);
            }
            startHome();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenSmallWindowsEvent event) {
        // Small-window state is only checked on Android T and later.
        if (!AndroidVersionUtils.ATLEAST_T) {
            return;
        }
        Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> stackInfosOfUser = SmallWindowStateHelper.getInstance().getAllSmallWindows();
        List<TaskView> taskViews = getTaskViews();
        // The split-select check runs first: if the first picked app is now in a small window,
        // split selection is torn down before going home. Otherwise a paired task with either app
        // in a small window only triggers going home.
        if (isSplitSelectTaskInSmallWindowState(stackInfosOfUser)) {
            resetFromSplitSelectionState();
            startHome();
            Log.d("RecentsView", "onMessageEvent: split select task now in small window state");
            return;
        }
        if (isSplitTaskInSmallWindowState(taskViews, stackInfosOfUser)) {
            startHome();
            Log.d("RecentsView", "onMessageEvent: split task now in small window state");
        }

    }

    private boolean isSplitTaskInSmallWindowState(List<TaskView> taskViews, Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> stackInfosOfUser) {
        BaseLauncher launcher  = Application.getLauncher();
        // Only reports a match while the launcher is visible and in OVERVIEW, so this event does
        // nothing in other states.
        if (launcher == null || !launcher.isVisible() || !launcher.isInState(LauncherState.OVERVIEW)) {
            return false;
        }
        for (TaskView taskView : taskViews) {
            Task task = taskView.getTask();
            if ( task == null) {
                Log.d("RecentsView", "isSplitTaskInSmallWindowState: task is null");
                continue;
            }
            if (!task.hasMultipleTasks()) {
                continue;
            }
            String task1PackageName = task.cti1Key.getPackageName();
            String task2PackageName = task.cti2Key.getPackageName();
            int task1UserId = task.cti1Key.userId;
            // A pair matches when either of its two apps has the same package name and user id as
            // any small window.
            for (MiuiFreeFormManager.MiuiFreeFormStackInfo smallWindowInfo : stackInfosOfUser) {
                if (TextUtils.equals(task1PackageName, smallWindowInfo.packageName) && task1UserId == smallWindowInfo.userId) {
                    return true;
                }
                if (TextUtils.equals(task2PackageName, smallWindowInfo.packageName) && task.cti2Key.userId == smallWindowInfo.userId) {
                    return true;
                }
            }
        }
        return false;
    }
    private boolean isSplitSelectTaskInSmallWindowState(Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> stackInfosOfUser) {
        if (!isInSplitSelectState()) {
            return false;
        }
        for (MiuiFreeFormManager.MiuiFreeFormStackInfo smallWindowInfo : stackInfosOfUser) {
           // The controller check sits inside the loop, so an empty set returns false even when
           // the controller is missing.
           if (mSplitSelectStateController == null) {
               Log.d("RecentsView", "isSplitSelectTaskInSmallWindowState: mSplitSelectStateController is null, return");
               return false;
           }
            if (smallWindowInfo == null) {
                Log.d("RecentsView", "isSplitSelectTaskInSmallWindowState: smallWindowInfo is null");
                continue;
            }
            // Compares the controller's initial task package and user id with each small window.
            if (TextUtils.equals(mSplitSelectStateController.getInitialTaskPackageName(), smallWindowInfo.packageName) && mSplitSelectStateController.getInitialTaskUserId() == smallWindowInfo.userId) {
                return true;
            }

        }
        return false;
    }

    public void setVisulaRotationSystemInsets(Rect rect) {
        // Rect.set copies the values into this view's own Rect, so later changes to the caller's
        // rect are not seen here.
        this.mVisualRotationSystemInsets.set(rect);
        if (mTaskStackView != null) {
            mTaskStackView.setVisualRotationSystemInsets(mVisualRotationSystemInsets);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MultiWindowStateChangedEvent event) {
        // Reload and update pull in the new stack; scrolling is then stopped, and the list snaps
        // to the nearest resting position before Android T or when entering multi-window mode.
        onReload(false);
        updateStack(event.stack);
        this.mTaskStackView.stopScroll();
        if (!AndroidVersionUtils.ATLEAST_T || event.inMultiWindow) {
            this.mTaskStackView.scrollToNearestMotionlessPosition();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // The stack view gets the parent's specs unchanged; while it shows a menu it is neither
        // measured nor laid out, keeping its previous size and position.
        if (this.mTaskStackView != null && this.mTaskStackView.getVisibility() != GONE && !this.mTaskStackView.isShowingMenu()) {
            this.mTaskStackView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        if (this.mEmptyView.getVisibility() != GONE) {
            // The empty label is measured with exact specs at the full size of this view, so it
            // fills the view unless padding reduces it.
            measureChild(this.mEmptyView, View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.mTaskStackView != null && this.mTaskStackView.getVisibility() != GONE && !this.mTaskStackView.isShowingMenu()) {
            this.mTaskStackView.layout(left, top, getMeasuredWidth() + left, getMeasuredHeight() + top);
        }
        if (this.mEmptyView.getVisibility() != GONE) {
            int widthRemeasure = this.mEmptyView.getMeasuredWidth();
            int heightRemeasure = this.mEmptyView.getMeasuredHeight();
            // Centers the label, clamping negative gaps to 0; a 600 px wide label in a 1080 px
            // wide view starts at left + 240.
            int childLeft = left + (Math.max(0, (right - left) - widthRemeasure) / 2);
            int childTop = top + (Math.max(0, (bottom - top) - heightRemeasure) / 2);
            this.mEmptyView.layout(childLeft, childTop, widthRemeasure + childLeft, heightRemeasure + childTop);
        }
        // First layout after a reload puts the view back at translationY 0.
        if (this.mAwaitingFirstLayout) {
            this.mAwaitingFirstLayout = false;
            setTranslationY(0);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In stack layout, while the parent's recents menu is showing, touches are not dispatched
        // to any child and are reported unhandled.
        if (TaskStackViewLayoutStyle.isStackLayout() && getParent() instanceof RecentsContainer && (((RecentsContainer) getParent()).getRecentMenuView().isShowing())) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    public int getFirstTaskViewYWhenNoScroll() {
        // Needs the stack view to exist.
        return this.mTaskStackView.mLayoutAlgorithm.getFirstTaskViewYWhenNoScroll();
    }

    @Override
    public void onStateTransitionStart(ILauncherState state) {
        // Going to NORMAL clears the running task id. It is cleared again when recents is shown in
        // its own window; setCurrentTaskId returns early when the id is already -1, so a second
        // call has no effect.
        if (state == LauncherState.NORMAL) {
            reset();
        }
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        RecentsWindowController recentsWindowController = launcher.getRecentsWindowController();
        if (recentsWindowController != null && RecentsWindowController.Companion.isSupportRecentsWindow() && recentsWindowController.isRecentsViewInWindow()) {
            this.reset();
        }
    }

    @Override
    public void onStateTransitionComplete(ILauncherState state) {
        // Any completed state other than OVERVIEW recycles the task views, stops scrolling and
        // clears the pinned-entry flag.
        if (state != LauncherState.OVERVIEW && this.mTaskStackView != null) {
            mTaskStackView.returnTaskViewsToPool();
            mTaskStackView.stopScroll();
            ScreenPinnedHelper.INSTANCE.setEnteringAppFromRecentPin(false);
        }
    }

    /**
     * A double press, meaning intervalTime below 300, switches to the next visible task after the
     * running one. A slower press relaunches the running task or, if there is none, goes home.
     */
    public void startTaskOrHome(long intervalTime) {
        if (mTaskStackView == null) {
            Log.d("RecentsView", "mTaskStackView is null, can't start any task");
            return;
        }
        int runningTaskIndex = getRunningTaskIndex();
        Log.d("RecentsView", "runningTaskIndex=" + runningTaskIndex);
        if (runningTaskIndex != -1) {
            // The quick switch is skipped while the recents opening animation runs. The index is
            // clamped to [0, taskCount - 1]; with no later visible task it stays on the running
            // index, so that task is relaunched.
            if (intervalTime < 300 && !StateManager.Companion.getInstance().isRecentOpeningAnimRunning()) {
                runningTaskIndex = getQuickSwitchTaskIndex(runningTaskIndex);
                runningTaskIndex = Math.max(0, runningTaskIndex);
                runningTaskIndex = Math.min(runningTaskIndex, mTaskStackView.getStack().getTaskCount() - 1);
            }
            TaskView taskView = getTaskViewAt(runningTaskIndex);
            // In landscape, outside fold large-screen mode, a paired task is not launched and
            // nothing happens.
            if (isNeedSkipStartPairTask(taskView)) {
                return;
            }
            startTaskOrHome(taskView, runningTaskIndex);
        } else {
            // With no running task, scanning starts at index 0. With the tasks at 0 hidden and at
            // 1 visible, index 1 is chosen, but it is launched only for a press below 300;
            // otherwise this goes home.
            int leftTaskIndex = getQuickSwitchTaskIndex(runningTaskIndex);
            TaskView leftTaskView = intervalTime < 300 ? getTaskViewAt(leftTaskIndex) : null;
            startTaskOrHome(leftTaskView, leftTaskIndex);
        }
    }

    private boolean isNeedSkipStartPairTask(TaskView taskView) {
        BaseLauncher launcher = Application.getLauncher();
        return launcher != null && taskView != null && taskView.getTask() != null &&
                launcher.isCurrentDisplayInLandscape() && taskView.getTask().hasMultipleTasks() &&
                !DeviceConfigs.isInFoldDeviceLargeScreenMode(Application.getLauncher());
    }

    /**
     * Returns the first task after runningTaskIndex whose isNeedHide is false, or runningTaskIndex
     * itself when there is none. Example: running 0, task 1 hidden, task 2 shown gives 2.
     */
    public int getQuickSwitchTaskIndex(int runningTaskIndex) {
        int targetIndex = runningTaskIndex;
        TaskStack stack = getTaskStackView().getStack();
        ArrayList<Task> tasks = stack.getStackTasks();
        int taskCount = stack.getTaskCount();
        if (tasks != null && !tasks.isEmpty()) {
            for (int i = runningTaskIndex + 1; i <= taskCount - 1; i++) {
                if (!tasks.get(i).isNeedHide()) {
                    targetIndex = i;
                    break;
                }
            }
        } else {
            Log.e("RecentsView", "getLeftTaskIndex : list is null or empty");
            // For an empty or null list the next index is capped at taskCount - 1; with 0 tasks
            // and running -1 this gives -1.
            targetIndex = Math.min(taskCount - 1, runningTaskIndex + 1);
        }
        return targetIndex;
    }

    private void startTaskOrHome(TaskView targetTaskView, int targetTaskIndex) {
        // A null target, or the view currently being dismissed, falls back to home; the two paths
        // send different analytics events.
        if (targetTaskView != null && targetTaskView != getDismissingTaskView()) {
            AnalyticalDataCollectorForRecents.sendSwitchAppEvent("doubleTap", targetTaskIndex);
            targetTaskView.launchTask(true);
        } else {
            AnalyticalDataCollectorForRecents.sendHideRecentsEvent("clickRecentsKey");
            startHome();
        }
    }

    public void exitOverviewState() {
        BaseLauncher launcher = Application.getLauncher();
        // Unlike startHome, this does nothing when home and overview are separate components.
        if (OverviewComponentObserver.getInstance(getContext()).isHomeAndOverviewSame() && launcher != null) {
            launcher.getStateManager().exitOverviewStateIfNeed(true, false);
        }
    }

    public void startHome() {
        BaseLauncher launcher = Application.getLauncher();
        // When home and overview are the same component, leaving overview is enough; otherwise the
        // stored home intent is started through a StartActivityEvent on StateManager.
        if (OverviewComponentObserver.getInstance(getContext()).isHomeAndOverviewSame() && launcher != null) {
            launcher.getStateManager().exitOverviewStateIfNeed(true, false);
        } else {
            Log.i("RecentsView", "checkAndLauncherHome");
            CommonStartActivityInfo startInfo = new CommonStartActivityInfo(getContext(), mHomeIntent);
            StateManager.Companion.getInstance().sendEvent(new StartActivityEvent(new StartActivityEventInfo(startInfo)));
        }
        // Runs on both paths: sets the half-split state used when going home and, when remembered
        // windows are in use, clears the foreground task list.
        LauncherSoscController.getInstance().setHalfSplitWhenToHome();
        if (com.miui.home.recents.util.Utilities.isUseRemberWindows()) {
            ForegroundTaskHelper.getInstance().clearForegroundTasks();
        }
    }

    public void reset() {
        this.setCurrentTaskId(-1);
    }

    public void resetViewProperties() {
        // Springs are cancelled first so a running spring does not overwrite the restored alpha,
        // scale and translation.
        SpringAnimationUtils.getInstance().cancelAllSpringAnimation(this.mSpringAnimationImpl);
        this.setAlpha(1.0F);
        this.setScaleX(1.0F);
        this.setScaleY(1.0F);
        this.setTranslationY(0.0F);
    }

    public void showCurrentTask(int runningTaskId) {
        // The id is stored now; the views are rebuilt asynchronously by reloadStackView, and
        // updateStack marks the launch target again once the new stack arrives.
        setCurrentTaskId(runningTaskId);
        this.reloadStackView();
    }

    public void reloadStackView() {
        // The layout style decides which list is fetched; the result goes to acceptTaskList.
        RecentsModel.getInstance(this.getContext()).fetchTaskList(TaskStackViewLayoutStyle.isStackLayout(), this::acceptTaskList);
    }

    private void acceptTaskList(List<Task> tasks) {
        // Hops to the main-thread executor before touching views, so the thread the callback
        // arrives on does not matter. A new TaskStack is built for every load.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            TaskStack taskStack = new TaskStack();
            taskStack.setTasks(getContext(), tasks, false);
            onStackLoaded(taskStack);
        });
    }

    private void onStackLoaded(TaskStack stack) {
        // onReload creates the stack view if needed before updateStack uses it; the enter event
        // then records gesture or button entry and the visual orientation.
        this.onReload(false);
        this.updateStack(stack);
        String enterMethod = DeviceConfigs.usingFsGesture() ? "fullScreen" : "clickButton";
        String orientation = isLandscapeVisually() ? "landscape" : "portrait";
        AnalyticalDataCollectorForRecents.sendEnterRecentsEvent(stack, enterMethod, orientation);
    }

    private boolean isLandscapeVisually() {
        BaseLauncher launcher = Application.getLauncher();
        // When recents is kept portrait, the launcher's current display rotation decides;
        // otherwise the resource configuration's orientation does.
        if (launcher != null && DeviceConfig.isKeepRecentsViewPortrait()) {
            return RotationHelper.isLandscapeRotation(launcher.getCurrentDisplayRotation());
        }
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean shouldUseMultiWindowTaskSizeStrategy() {
        Activity launcher = Application.getLauncher();
        return launcher != null && launcher.isInMultiWindowMode();
    }

    public TaskView getTaskView(int taskId) {
        if (mTaskStackView != null) {
            return mTaskStackView.getChildViewForId(taskId);
        }
        return null;
    }

    public int getAnotherMultiTaskId(int taskId) {
        // Scans the stack's wrapper list for the first task matching taskId and returns its
        // partner id from the pair; returns -1 when nothing matches or no stack exists.
        Log.d("RecentsView", "getAnotherMultiTaskId taskId :" + taskId);
        if (mTaskStackView != null && mTaskStackView.getStack() != null) {
            ArrayList<Task> tasks = mTaskStackView.getStack().getStackTasksWrapper();
            if (tasks != null) {
                for (Task task : tasks) {
                    if (task != null && task.isSameTaskFromId(taskId)) {
                        return task.getAnotherMultiTaskId(taskId);
                    }
                }
            }
        }
        return -1;
    }
    public void setCurrentTaskId(int runningTaskId) {
        Log.d("RecentsView", "setCurrentTaskId runningTaskId :" + runningTaskId);
        // Same id returns early, so neither RecentsModel nor the launch-target flags are touched
        // again.
        if (mRunningTaskId == runningTaskId) {
            return;
        }
        this.mRunningTaskId = runningTaskId;
        RecentsModel.getInstance(Application.getInstance()).setCurrentRunningTaskId(mRunningTaskId);
        updateTaskIsLauncherTarget();
    }

    private void updateTaskIsLauncherTarget() {
        // Flags both the tasks bound to task views and every task in the stack list, so tasks
        // without a view are also marked or unmarked.
        for (TaskView taskView : getTaskViews()) {
            Task task = taskView.getTask();
            if (task != null) {
                task.isLaunchTarget = task.isSameTaskFromId(mRunningTaskId);
            }
        }
        if (mTaskStackView != null && mTaskStackView.getStack() != null) {
            for (Task task : mTaskStackView.getStack().getStackTasks()) {
                if (task != null) {
                    task.isLaunchTarget = task.isSameTaskFromId(mRunningTaskId);
                }
            }
        }
    }

    public TaskView getRunningTaskView() {
        return getTaskView(mRunningTaskId);
    }

    public TaskView getDismissingTaskView() {
        if (mTaskStackView != null) {
            return mTaskStackView.getDismissingTaskView();
        }
        return null;
    }

    public int getRunningTaskId() {
        return mRunningTaskId;
    }

    public int getRunningTaskIndex() {
        TaskView taskView = getRunningTaskView();
        // Index among the current task views; -1 when no view shows the running id, including when
        // the id is -1.
        return taskView == null ? -1 : mTaskStackView.getTaskViewIndex(taskView);
    }

    /** The tasks of the stack view, in stack order; empty before the stack view exists. */
    public List<Task> getTaskList() {
        if (mTaskStackView != null) {
            return mTaskStackView.getStack().getStackTasks();
        }
        return new ArrayList<>();
    }

    public List<TaskView> getTaskViews() {
        if (mTaskStackView != null) {
            return mTaskStackView.getTaskViews();
        }

        return new ArrayList<>();
    }

    /**
     * True when any shown task marked isWorldCirculate or isVtCamera has an id missing from
     * validTaskIds. Always false without a stack view or while the delete-all animation runs.
     */
    public boolean isAnyWorldCirculateTaskIdInvalid(Set<Integer> validTaskIds) {
        if (mTaskStackView == null) {
            return false;
        }
        if (mTaskStackView.isDeleteAllTasksAnimating()) {
            return false;
        }
        for (TaskView taskView : mTaskStackView.getTaskViews()) {
            if (taskView == null || taskView.getTask() == null) {
                continue;
            }
            Task.TaskKey taskKey = taskView.getTask().key;
            if ((taskKey.isWorldCirculate || taskKey.isVtCamera) &&
                    !validTaskIds.contains(taskKey.id)) {
                Log.d("RecentsView", "isAnyWorldCirculateTaskIdInvalid: invalid task: " + taskKey.getComponent());
                return true;
            }
        }
        return false;
    }

    public int getTaskIndexById(int taskId) {
        TaskView taskView = getTaskView(taskId);
        return taskView == null ? -1 : mTaskStackView.getTaskViewIndex(taskView);
    }

    public int getTaskIdByIndex(int index) {
        TaskView taskView = getTaskViewAt(index);
        if (taskView != null && taskView.getTask() != null) {
            return taskView.getTask().key.id;
        }
        return -1;
    }

    /**
     * Out-of-range indexes, including -1, give null; the stack view itself must exist.
     */
    public TaskView getTaskViewAt(int index) {
        int taskCount = mTaskStackView.getTaskViews().size();
        if (index >= 0 && index < taskCount) {
            return mTaskStackView.getTaskViews().get(index);
        }
        return null;
    }

    public int getTaskViewCount() {
        return mTaskStackView.getTaskViews().size();
    }

    public void updateThumbnail(int taskId, ThumbnailData thumbnail) {
        TaskView taskView = getTaskView(taskId);
        // Thumbnails for tasks without a view are dropped.
        if (taskView != null) {
            taskView.setThumbnail(taskId, thumbnail);
        }
    }

    public void setRunningTaskHidden(int runningTaskId, boolean isHidden) {
        Log.d("RecentsView", "setRunningTaskHidden runningTaskId=" + runningTaskId + ", isHidden=" + isHidden);
        if (mTaskStackView != null) {
            mTaskStackView.setRunningTaskHidden(runningTaskId, isHidden);
        }
    }

    public SpringAnimationImpl getSpringAnimationImpl() {
        return this.mSpringAnimationImpl;
    }

    public float getSplitSelectTranslation() {
        return 0.0F;
    }

    public void setInOverviewState(boolean isOverViewState) {
        // Acts only on a change: entering overview reloads the task list, while leaving restores
        // full alpha and the stack view's translationY, which needs the stack view to exist.
        if (this.mInOverviewState == isOverViewState) {
            return;
        }
        this.mInOverviewState = isOverViewState;
        if (this.mInOverviewState) {
            reloadStackView();
        } else {
            setAlpha(1f);
            mTaskStackView.setTranslationY(0f);
        }
    }

    public void hideTaskViews(TaskView taskView, float alpha) {
        // Every view except the given one gets the alpha; passing null changes all of them.
        for (int i = 0; i < getTaskViews().size(); i++) {
            TaskView taskViewTemp = getTaskViews().get(i);
            if (taskView != taskViewTemp) {
                taskViewTemp.setAlpha(alpha);
            }
        }
    }

    /**
     * Spacing between neighbours shrinks as progress grows: (1 - progress) * 25, so progress 0.4
     * gives 15 and progress 1 gives 0. In stack layout this is the returning direction, with no
     * corner radii.
     */
    public void alignTaskViewWhenAppToRecent(TaskView taskView, RectF visualRect, RectF targetRect,
                                             float progress, float alpha, float headerAlpha) {
        if (TaskStackViewLayoutStyle.isStackLayout()) {
            alignTaskByVisualRectForStack(taskView, alpha, visualRect, targetRect,
                    (1 - progress) * 25, progress, headerAlpha, true,  false, null);
        } else {
            alignTaskByVisualRect(taskView, visualRect, targetRect, (1 - progress) * 25, progress, headerAlpha);
        }
    }

    /**
     * Argument order is swapped compared with the app-to-recents call, and spacing grows as
     * progress * 25; in stack layout this is the launch direction.
     */
    public void alignTaskViewWhenTaskLaunch(TaskView taskView, RectF visualRect, RectF targetRect,
                                            float progress, float alpha, float headerAlpha, boolean isLaunching, CornerRadii cornerRadii) {
        if (TaskStackViewLayoutStyle.isStackLayout()) {
            alignTaskByVisualRectForStack(taskView, alpha, targetRect, visualRect, progress * 25,
                    progress, headerAlpha, false, isLaunching, cornerRadii);
        } else {
            alignTaskByVisualRect(taskView, targetRect, visualRect, progress * 25, progress, headerAlpha);
        }
    }

    public void setEnterRecentsDragging(boolean isEnterRecentsDragging) {
        Log.d("RecentsView", "setEnterRecentsDragging " + isEnterRecentsDragging);
        // Cached so a stack view created later gets it, and forwarded only on a change.
        if (mIsEnterRecentsDragging != isEnterRecentsDragging) {
            mIsEnterRecentsDragging = isEnterRecentsDragging;
            if (this.mTaskStackView != null) {
                mTaskStackView.setEnterRecentsDragging(isEnterRecentsDragging);
            }
        }
    }

    /**
     * Scale is visualRect width over targetRect width. Each other view is moved beside the visual
     * rect by its index difference times (spacing + visual width - target width); the aligned view
     * itself is not moved here.
     */
    private void alignTaskByVisualRect(TaskView taskView, RectF visualRect, RectF targetRect, float spaceMin,
                                       float progress, float finalHeaderAlpha) {
        if (taskView != null && taskView.getTask() != null && taskView.getTask().key != null && targetRect != null && targetRect.width() != 0) {
            int alignTaskIndex = getTaskIndexById(taskView.getTask().key.id);
            float newTranslationY = visualRect.centerY() - targetRect.centerY();
            float newScaleXY = visualRect.width() / targetRect.width();
            for (int i = 0; i < getTaskViews().size(); i++) {
                TaskView needAlignView = getTaskViews().get(i);
                if (taskView != needAlignView) {
                    int needAlignTaskIndex = getTaskIndexById(needAlignView.getTask().key.id);
                    // Example: visual width 540 and target width 1080 give scale 0.5; with both
                    // centers at 540, spacing 10 and the view one index after the aligned one,
                    // translationX = 540 + (-1)(10 + 540 - 1080) - 540 = 530.
                    float newTranslationX = (visualRect.centerX() + (alignTaskIndex - needAlignTaskIndex) * (spaceMin + visualRect.width() - targetRect.width())) - targetRect.centerX();
                    alignTaskView(needAlignView, newScaleXY, newTranslationX, newTranslationY, finalHeaderAlpha);
                }
            }
        }
    }

    private void alignTaskByVisualRectForStack(TaskView taskView, float alpha, RectF visualRect, RectF targetRect,
                                               float spaceMin, float progress, float finalHeaderAlpha, boolean removeNeedAlpha, boolean isLaunching, CornerRadii cornerRadii) {
        if (taskView != null && taskView.getTask() != null && taskView.getTask().key != null && targetRect != null && targetRect.width() != 0) {
            boolean needChangeTargetRect = false;
            // The first frame sets the baseline used to detect a target that moves later.
            if (progress == 0) {
                mTargetInitRect = targetRect;
            }
            // While returning, a target that no longer equals the baseline zeroes every
            // translation, so views are only scaled.
            if (mTargetInitRect != null && !mTargetInitRect.equals(targetRect) && removeNeedAlpha) {
                needChangeTargetRect = true;
            }
            // Expects the parent to be a RecentsContainer, since the cast has no check.
            RecentsContainer recentsContainer = (RecentsContainer) getParent();
            RectF realRectF = transformCoordinateIfNeeded(recentsContainer.getRecentsRotation(), removeNeedAlpha, targetRect);
            if (realRectF.width() == 0) {
                Log.d("RecentsView", "realRectF width is 0, return");
                return;
            }
            RectF needAlignTargetRect = transformCoordinateIfNeeded(recentsContainer.getRecentsRotation(), removeNeedAlpha, visualRect);
            int alignTaskIndex = getTaskIndexById(taskView.getTask().key.id);
            // Scale and center shift map the real rect onto the align rect and are shared by every
            // task view.
            float newScaleXY = needAlignTargetRect.width() / realRectF.width();
            float newTranslationCenterX = needAlignTargetRect.centerX() - realRectF.centerX();
            // Horizontal spreading runs in reverse when returning to recents
            float translationProgress = removeNeedAlpha ? Math.max(1 - progress, 0) : progress;
            for (int i = 0; i < getTaskViews().size(); i++) {
                TaskView needAlignView = getTaskViews().get(i);
                int needAlignTaskIndex = getTaskIndexById(needAlignView.getTask().key.id);
                // At translationProgress 0 every view shifts by the same center delta. At 1 each
                // view is pulled onto the real rect's center and spread by index difference times
                // (spacing + align width) times 1.2; for index difference -1, spacing 25 and width
                // 400 that spread is -510.
                float newTranslationX = needChangeTargetRect ? 0 : ((alignTaskIndex - needAlignTaskIndex)
                        * (spaceMin + needAlignTargetRect.width())) * translationProgress * 1.2f +
                        newTranslationCenterX - ((needAlignView.getLeft() + needAlignView.getRight()) / 2f - realRectF.centerX())
                        * translationProgress;
                float newTranslationY = needChangeTargetRect ? 0 : needAlignTargetRect.centerY() - realRectF.centerY();
                // Returning: the aligned view's children become opaque, and it is lifted by its
                // thumbnail's bottom inset times min((1 - progress) * 0.75, 1), so progress 0.2
                // lifts by 0.6 of the inset.
                if (needAlignView == taskView && removeNeedAlpha) {
                    if (alpha != 1) {
                        needAlignView.setChildrenViewAlpha(1f);
                    }
                    float thumbnailViewPartOfScreenTranslation = needAlignView.getThumbnailView().getInsets().bottom * Math.min(Math.max(1 - progress, 0) * 0.75f, 1f);
                    newTranslationY -= thumbnailViewPartOfScreenTranslation;
                } else if (needAlignView == taskView && !removeNeedAlpha) {
                    // Launch direction, not yet launching: alpha only rises to progress, and
                    // dimming only falls toward max(0.3 - progress, 0), so progress 0.1 gives 0.2
                    // and 0.3 or more gives 0.
                    if (!isLaunching) {
                        if (alpha != 1) {
                            needAlignView.getThumbnailView().setAlpha(1f);
                            needAlignView.getSecondThumbnailView().setAlpha(1f);
                        }
                        if (progress > needAlignView.getAlpha()) {
                            needAlignView.setAlpha(progress);
                        }
                        float finalThumbnailDimming = Math.max(0.3f - progress, 0f);
                        if (finalThumbnailDimming < needAlignView.getThumbnailDimming()) {
                            needAlignView.setThumbnailDimming(finalThumbnailDimming);
                        }
                        if (cornerRadii != null) {
                            int[] integer = needAlignView.getThumbnailView().getCornerRadii();
                            // The outer corner radius is divided by the view's scale so the
                            // on-screen radius matches; it is applied only when smaller than the
                            // thumbnail's first corner value.
                            float finalCornerRadius = cornerRadii.getOuterCornerRadius() / needAlignView.getScaleX();
                            if (finalCornerRadius < integer[0]) {
                                needAlignView.setThumbnailCornerRadius(finalCornerRadius);
                            }
                        }
                        if (!needAlignView.getThumbnailView().isThumbnailBitmapLandscape()) {
                            // Portrait thumbnails are lifted by the bottom inset times min(1.4 *
                            // progress, 1), reaching the full inset at about progress 0.71.
                            float thumbnailViewPartOfScreenTranslation = needAlignView.getThumbnailView().getInsets().bottom * Math.min(1.4f * progress, 1f);
                            newTranslationY -= thumbnailViewPartOfScreenTranslation;
                        }
                    }
                }
                // Header alpha is the caller's value scaled by each view's own header transform
                // alpha.
                float newTranslationAlpha = finalHeaderAlpha * needAlignView.getTransformHeaderAlpha();
                alignTaskView(needAlignView, newScaleXY, newTranslationX, newTranslationY, newTranslationAlpha);
            }
        }
    }

    private RectF transformCoordinateIfNeeded(int rotation, boolean removeNeedAlpha, RectF targetRect) {
        // A rotated transform is used only in the launch direction with a non-zero rotation and a
        // rect taller than it is wide; every other case returns the rect unchanged.
        if (rotation == 0  || removeNeedAlpha || targetRect.width() >= targetRect.height()) {
            return targetRect;
        }
        return CoordinateTransforms.transformCoordinate2(0, rotation, targetRect);
    }

    private void alignTaskView(TaskView taskView, float finalScaleXY, float finalTranslationX, float finalTranslationY, float finalHeaderAlpha) {
        // Pivot Y is halfway between the header height and the view height, the middle of the area
        // under the header; header 60 and height 1000 give 530.
        taskView.setPivotX(taskView.getWidth() / 2f);
        float topPivot = taskView.getThumbnailView().getTaskViewHeaderHeight();
        float pivot = (topPivot + taskView.getHeight()) / 2f;
        taskView.setPivotY(pivot);

        taskView.setScaleX(finalScaleXY);
        taskView.setScaleY(finalScaleXY);
        taskView.setTranslationX(finalTranslationX);
        taskView.setTranslationY(finalTranslationY);
        taskView.getHeaderView().setAlpha(finalHeaderAlpha);
    }


    /**
     * Closes open floating launcher views, drops any earlier floating view, records the chosen
     * task and side in the controller, shows a floating view built from the task's thumbnail and
     * icon, and updates launcher UI for split selection.
     */
    public void initiateSplitSelect(Task task, int stagePosition) {
        if (Application.getLauncher() != null) {
            DragLayer dragLayer = Application.getLauncher().getDragLayer();
            Objects.requireNonNull(dragLayer);
            AbstractFloatingView.closeOpenViews((ViewGroup) dragLayer, false, 256);
        }
        // A repeated selection first removes the previous floating view; the controller's initial
        // task is overwritten on the next line.
        if (mIsInSplitSelectState) {
            resetInitiatedSelect();
        }
        Log.d("RecentsView", "initiateSplitSelect: task = " +task+ ", secondTaskStagePosition = " + stagePosition);
        mSplitSelectStateController.setInitialTaskSelect(task, stagePosition);
        mSplitHiddenTaskViewIndex = 1;
        mFirstFloatingTaskView = FloatingTaskView.getFloatingTaskView(
                Application.getLauncher(), ActivityManagerWrapper.getInstance().getTaskThumbnail(task.key).thumbnail,
                task.icon, stagePosition);
        mFirstFloatingTaskView.setAlpha(1f);
        mSplitToast.show();
        ActivityManagerWrapper.getInstance().setFirstSplitScreenTask(task);
        mIsInSplitSelectState = true;
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            launcher.getSystemUiController().updateUiState(4,
                    "SplitSelect");
            launcher.getRecentsContainer().onMultiWindowModeChanged(true);
        }
    }

    public SplitSelectStateController getSplitPlaceholder() {
        return mSplitSelectStateController;
    }

    public boolean confirmSplitSelect(TaskView taskView, Task task, ImageView thumbnailView, TaskViewThumbnail tv) {
        // Returns false only when split selection is not active; every other path returns true,
        // including a task that cannot split, which shows a toast instead.
        if (!isInSplitSelectState()) {
            Log.d("RecentsView", "confirmSplitSelect: is not in split select state, return false");
            return false;
        }
        // Once both apps are confirmed, further taps change nothing.
        if (mSplitSelectStateController.isBothSplitAppsConfirmed()) {
            Log.d("RecentsView", "confirmSplitSelect: is both split apps confirmed, return true");
            return true;
        }

        mSplitToast.cancel();
        if (!task.isSupportSplit()) {
            Log.d("RecentsView", "confirmSplitSelect: task not support split screen, return true");
            mSplitUnsupportedToast.show();
            return true;
        }
        // The second task is stored before the pair-click event is sent through StateManager.
        mSplitSelectStateController.setSecondTask(task);
        Log.d("RecentsView", "confirmSplitSelect: launch split tasks, return true");
        StateManager.Companion.getInstance().sendEvent(new PairTaskClickEvent(
                new PairTaskClickEventInfo(taskView, false)));
        return true;
    }

    public boolean isInSplitSelectState() {
        return mIsInSplitSelectState;
    }

    public void resetFromSplitSelectionState() {
        // The wrapper's first task and the state flag are always cleared; the floating view and
        // launcher UI are restored only after an initiateSplitSelect has set the hidden index.
        ActivityManagerWrapper.getInstance().resetFirstSplitScreenTaskNull();
        mIsInSplitSelectState = false;
        if (mSplitHiddenTaskViewIndex == -1) {
            return;
        }
        mSplitHiddenTaskViewIndex = -1;
        Log.d("RecentsView", "resetFromSplitSelectionState: ");
        if (mFirstFloatingTaskView != null) {
            mFirstFloatingTaskView.removeView();
            mFirstFloatingTaskView = null;
        }
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            if (launcher.getRecentsContainer() != null) {
                launcher.getRecentsContainer().onMultiWindowModeChanged(false);
            }
            if (launcher.getSystemUiController() != null) {
                // The status bar UI state is restored from the wallpaper's light-background check.
                launcher.getSystemUiController().updateUiState(WallpaperUtils.hasLightBgForStatusBar(),
                        "resetFromSplitSelectionState");
            }
        }
    }

    /**
     * Lighter reset used only inside initiateSplitSelect: it leaves the hidden index and launcher
     * UI as they are, since a new selection follows immediately.
     */
    private void resetInitiatedSelect() {
        mIsInSplitSelectState = false;
        if (mFirstFloatingTaskView != null) {
            mFirstFloatingTaskView.removeView();
            mFirstFloatingTaskView = null;
        }
    }

    private boolean isNeedShowEmptyView() {
        // True only for an existing stack with zero tasks; a missing stack or stack view gives
        // false.
        return mTaskStackView != null && mTaskStackView.getStack() != null && mTaskStackView.getStack().getTaskCount() == 0;
    }

    /**
     * Shifts the centered label by half the gap between the visible bound and this view's edge, so
     * it sits in the middle of the visible part. Example: predicted state 0 with bound left 600
     * gives translationX 300.
     */
    private void translateForRecentsVisibleBound(View emptyView, Rect visibleBound) {
        boolean state = RecentsSoscController.getInstance().getRecentStateHelp().isPredictMinimized();
        int nextTranslationX = 0;
        int nextTranslationY = 0;
        // Minimized positions: 1 = top, 3 = bottom; half states: 0 = left, 1 = right
        if (state && RecentsSoscController.getInstance().getRecentStateHelp().getPredictMinimizedPosition() == 1) {
            nextTranslationY = visibleBound.top / 2;
        } else if (RecentsSoscController.getInstance().getRecentStateHelp().isPredictMinimized() &&
                RecentsSoscController.getInstance().getRecentStateHelp().getPredictMinimizedPosition() == 3) {
            // Example: bound bottom 1600, view bottom 2400 and right 1080 give (1600 - 2400) / 2 =
            // -400, moving the label up.
            nextTranslationY = (visibleBound.bottom - Math.max(getBottom(), getRight())) / 2;
        } else if (RecentsSoscController.getInstance().getRecentStateHelp().getPredictState() == 0) {
            nextTranslationX = visibleBound.left / 2;
        } else if (RecentsSoscController.getInstance().getRecentStateHelp().getPredictState() == 1) {
            nextTranslationX = (visibleBound.right - getRight()) / 2;
        }
        // When no case matches, both offsets are 0, undoing any earlier shift.
        emptyView.setTranslationX(nextTranslationX);
        emptyView.setTranslationY(nextTranslationY);
    }

    @Override
    public void onRecentsVisibleBoundChanged(Rect rect, boolean isHalfSplit) {
        BaseLauncher launcher = Application.getLauncher();
        // Only in half-split mode is the launcher told that the launch process has ended.
        if (launcher != null && SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            launcher.onLaunchActivityProcessEnd();
        }
    }

    @Override
    public void onRecentsVisibleBoundChangedWithAnim(Rect rect, boolean isHalfSplit) {
        if (isNeedShowEmptyView()) {
            // The label is repositioned between its hide and show phases, so the move happens
            // while it is invisible.
            FolmeUtils.hideThenShowRecentsAnim(mEmptyView, () -> translateForRecentsVisibleBound(mEmptyView, rect), null);
        }
        updateTaskStackViewBounds(rect, isHalfSplit);
    }

    public boolean isMultiScreenChangeAnimRunning() {
        return mIsMultiScreenChangeAnimRunning;
    }

    private void setIsMultiScreenChangeAnimRunning(boolean isMultiScreenChangeAnimRunning) {
        mIsMultiScreenChangeAnimRunning = isMultiScreenChangeAnimRunning;
        Log.d("RecentsView" , "setIsMultiScreenChangeAnimRunning, isRunning=" + isMultiScreenChangeAnimRunning);
    }

    /**
     * Runs the stack view's bounds change inside a hide-then-show animation, guarded by the
     * running flag and a timeout. A half-split change also queues a reload and a RecentsContainer
     * visibility setup for the hidden phase.
     */
    private void updateTaskStackViewBounds(Rect rect, boolean isHalfSplit) {
        if (mTaskStackView == null) {
            Log.e("RecentsView", "updateTaskStackViewBounds: taskStackView is null");
            return;
        }
        BaseLauncher launcher = Application.getLauncher();
        if (isHalfSplit) {
            // The lambda uses the launcher fetched when this call starts.
            mMultiWindowChangedRunnable = () -> {
                this.reloadStackView();
                if (launcher != null) {
                    launcher.getRecentsContainer().setupVisible();
                }
            };
        }

        setIsMultiScreenChangeAnimRunning(true);
        // Removing before posting keeps at most one timeout pending across repeated calls.
        removeCallbacks(mMultiScreenChangeAnimTimeOutRunnable);
        postDelayed(mMultiScreenChangeAnimTimeOutRunnable, 2000);
        FolmeUtils.hideThenShowRecentsAnim(mTaskStackView, () -> {
            // Any queued runnable, including one left by an earlier half-split call, runs here
            // once and is then cleared before the new bounds are applied.
            if (mMultiWindowChangedRunnable != null) {
                mMultiWindowChangedRunnable.run();
                mMultiWindowChangedRunnable = null;
            }
            mTaskStackView.onRecentsVisibleBoundChanged(rect, isHalfSplit);

        }, () ->{
            // The animation end cancels the timeout, clears the running flag and tells the
            // launcher the launch process has ended.
            removeCallbacks(mMultiScreenChangeAnimTimeOutRunnable);
            setIsMultiScreenChangeAnimRunning(false);
            if (launcher != null) {
                launcher.onLaunchActivityProcessEnd();
            }
        });
    }
}
