package com.miui.home.recents;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.WindowTransitionCompat;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.CommonRecentAndGestUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.util.ClosingAppInfo;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.breakableAnim.IconAndTaskBreakableAnimManager;
import com.miui.home.recents.event.GestureAppMoveEvent;
import com.miui.home.recents.event.GestureAppMoveEventInfo;
import com.miui.home.recents.event.GestureEnterAppHoldEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.SmallWindowCrop;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;

public class NavStubView extends FrameLayout
        implements RecentsAnimationListenerImpl.SwipeAnimationListener, SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {

    private ComponentName mRunningTaskComponentName;
    private int mRunningTaskId;
    private int mRunningTaskIndex;
    private int mRunningTaskUserId;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private boolean mIsAppHandleGesture;

    private boolean mIsQuickSwitching;
    private int mQuickSwitchTaskIndex;

    private int mWindowMode;

    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;

    private final ClipAnimationHelper mClipAnimationHelper;
    GestureStateMachine mStateMachine;

    private float mLauncherScaleInRecents;
    private BaseLauncher mLauncher;
    private int mTouchRange = 2;
    private WindowManager mWindowManager;
    private SmallWindowCrop mSmallWindowCrop;

    private int mScreenWidth;
    private int mScreenHeight;
    private GestureHomeCalculator mCalculator;

    public static final String TAG;

    private final FsGestureEnterRecentsPrepareEvent mPrepareEvent = new FsGestureEnterRecentsPrepareEvent();

    private final Rect mTaskViewInitRect = new Rect();
    public final RectF mAppDragStartDefaultRect = new RectF();
    private float mHorizontalGap = 35;

    private final RectFSpringAnim mBreakOpenRectFAnim = new RectFSpringAnim();
    private volatile boolean mNeedBreakOpenAnim;
    private boolean mIsCancelBreakOpenAnim;
    private RectF mRotationCurRect = new RectF();
    private boolean isBreakingOpen = false;
    private boolean mIsShowRecents = false;

    /**
     * Replaces any previous listener: the old one is finalized before a new one bound to the
     * current remote sync id is registered, so only the newest listener drives the swipe
     * animation.
     */
    public void startRecentsAnimationForFastLaunch(WindowTransitionCompat windowTransitionCompat) {
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.setFinalize();
        }

        // The listener must exist and have this view attached before the task position and stack
        // bounds are computed, because getSourceStackBounds reads from the clip helper once the
        // recents remote animation counts as started.
        mRecentsAnimationListenerImpl = new RecentsAnimationListenerImpl(StateManager.Companion.getInstance().getCurRemoteSyncId());
        Log.i(TAG, "recentflow startRecentsAnimationForFastLaunch mRecentsAnimationListenerImpl=" + mRecentsAnimationListenerImpl);
        mRecentsAnimationListenerImpl.addListener(this);
        calculateTaskPosition();
        Rect homeStackBounds = getFullScreenSizeHomeStackBoundByOrientation();
        mClipAnimationHelper.updateHomeStack(homeStackBounds);
        mClipAnimationHelper.updateSourceStackBounds(StateManager.Companion.getInstance().getSourceStackBounds());

        // Marked as started before the animation runnable is queued, so sendAppMoveEvent can send
        // move events even when no fast-launch package name is known.
        mRecentsAnimationListenerImpl.setIsStart(true);
        mStateMachine.sendMessageAndRemoveTimeout(14);

        // The recents animation is started on the background executor; the listener is handed to
        // the window transition only after the start has been queued.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(mStartRecentsAnimationRunnable);
        windowTransitionCompat.setRecentsAnimationListener(mRecentsAnimationListenerImpl);
    }

    public boolean needBreakOpenAnim(){
        return mLauncher != null && mLauncher.getAppTransitionManager() != null
                && IconAndTaskBreakableAnimManager.getInstance().isAnimChainOn()
                && !CommonRecentAndGestUtils.isUseGesturePriorityThread();
    }

    /**
     * Interrupts the running open animation of the launcher's transition manager if needed.
     */
    private void breakOpenAnimIfNeeded(){
        // Re-evaluated on every call and stored in a volatile field, because
        // cancelBreakOpenRectFAnim may read it from another thread.
        mNeedBreakOpenAnim = needBreakOpenAnim();
        isBreakingOpen = false;
        // Only the quickstep transition manager can break its open animation; with any other
        // manager isBreakingOpen stays false even when mNeedBreakOpenAnim is true.
        if(mNeedBreakOpenAnim && mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl){
            QuickstepAppTransitionManagerImpl runningManager = (QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager();
            isBreakingOpen = true;
            runningManager.breakOpenAnim();
        }
    }

    private void removeLayoutListener() {
        if (mLauncher == null || mLauncher.getRecentsView() == null) {
            return;
        }
        Log.w(TAG, "removeLayoutListener mRecentsViewLayoutListener");
        mLauncher.getRecentsView().getViewTreeObserver().removeOnGlobalLayoutListener(mRecentsViewLayoutListener);
        if (mLauncher.getRecentsView().getTaskStackView() != null) {
            Log.w(TAG, "removeLayoutListener mTaskStackViewLayoutListener");
            mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver().removeOnGlobalLayoutListener(mTaskStackViewLayoutListener);
        }
    }

    private void updateTaskViewToInitPosition() {
        RectF taskViewInitPos = new RectF(getSourceStackBounds());
        int[] pos = new int[2];
        mLauncher.getRootView().getLocationOnScreen(pos);
        // 计算Launcher自己的位置和其他窗口的偏移
        taskViewInitPos.offsetTo(pos[0] - taskViewInitPos.left, 0);

        updateTaskViewNew(taskViewInitPos, mRunningTaskIndex, mHorizontalGap,
                useHorizontalStyleToInitTaskView(), false, calculateDamping(),
                calculateResponse(), false, null, true);
    }

    /**
     * Runs on the main thread and is idempotent: once mIsShowRecents is set, or if the remote
     * animation failed to start, later calls return without touching views.
     */
    private void showRecents() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            boolean stop = isNeedStopBecauseRecentsRemoteAnimStartFailed();
            String logTag = TAG;
            Log.w(logTag, "showRecents stop = " + stop + "\tmIsShowRecents = " + mIsShowRecents + "\tmLauncherNull = "
                    + (null == mLauncher));
            if (stop || mIsShowRecents) {
                return;
            }
            if (mLauncher == null) {
                return;
            }
            mLauncher.getRecentsView().getViewTreeObserver().addOnGlobalLayoutListener(mRecentsViewLayoutListener);
            Log.w(TAG, "addOnGlobalLayoutListener mRecentsViewLayoutListener");
            AsyncTaskExecutorHelper.getEventBus().post(mPrepareEvent);
            // Window modes 2 and 12 on low-end animation devices hide the launcher at once at the
            // recents scale, instead of fading it.
            if (((mWindowMode == 2) || (mWindowMode == 12))
                    && DeviceLevelUtils.isUseSimpleAnim()) {
                changeAlphaScaleForFsGesture(0.0f, mLauncherScaleInRecents);
            }
            // The flag only marks the state change made in the next few lines as coming from the
            // gesture; it is reset right after, so any later state change sees false.
            LauncherState.OVERVIEW.mIsFromFsGesture = true;

            // When the launcher is already in overview, goToState would not re-enable it, so the
            // state hooks are run directly and the recents container is made visible again.
            if (mLauncher.isInState(LauncherState.OVERVIEW)) {
                LauncherState.OVERVIEW.onStateEnabled(mLauncher);
                mLauncher.getRecentsContainer().setVisibility(View.VISIBLE);
            } else {
                mLauncher.getStateManager().goToState(LauncherState.OVERVIEW, false);
            }
            LauncherState.OVERVIEW.mIsFromFsGesture = false;
            Log.w(TAG, "addOnGlobalLayoutListener mTaskStackViewLayoutListener");
            mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(mTaskStackViewLayoutListener);
            mLauncher.getRecentsView().getTaskStackView().requestLayout();
            // Hides the running task's card, because the live app window stands in for it while
            // the gesture is in progress.
            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, true);
            mLauncher.getRecentsView().setCurrentTaskId(mRunningTaskId);

            // The index must be re-resolved from the task id after the task stack has been relaid
            // out, since the running task's position can shift.
            updateRunningTaskIndexByTaskId();
            setIsShowRecents(true);
            mLauncher.getStateManager().setUserControlled(true);
            // Restore is allowed only for a 200 ms window after recents is shown, then it is
            // disabled again.
            LauncherState.OVERVIEW.disableRestore = false;

            postDelayed(() -> LauncherState.OVERVIEW.disableRestore = true, 200);
        });
    }

    public void setIsShowRecents(boolean isShowRecents) {
        mIsShowRecents = isShowRecents;
    }

    public boolean isShowRecents() {
        return mIsShowRecents;
    }

    private void initLauncherViewState() {
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            initLauncherViewStateForHalfAppTouch();
        } else {
            initLauncherViewStateForAppTouch();
        }
    }

    /**
     * Resets the launcher views before the app gesture starts.
     */
    private void initLauncherViewStateForAppTouch() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher == null) {
                return;
            }
            initTaskViews();
            if (mLauncher.getRecentsContainer() != null) {
                mLauncher.getRecentsContainer().setAlpha(0.0f);
            }
            if (mLauncher.isSearchEdgeShowing()) {
                // Closes the search edge panel so it does not stay over the app while the gesture
                // animates.
                mLauncher.getSearchEdgeLayout().finish();
            }
            BlurUtils.fastBlurWhenGestureAppModeStart(mLauncher);
            //cancel the claimed state
            mLauncher.getStateManager().endAnimation();
        });
    }

    private void initLauncherViewStateForHalfAppTouch() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher == null) {
                return;
            }
            if (mLauncher.isSearchEdgeShowing()) {
                mLauncher.getSearchEdgeLayout().finish();
            }
            //cancel the claimed state
            mLauncher.getStateManager().endAnimation();
        });
    }

    /**
     * 重置launcherTaskView 上面的内容效果和动画效果
     */
    private void initTaskViews() {
        // Clears any scale, translation, fullscreen progress and corner radius left over from an
        // earlier animation, so cards start from their resting layout.
        if (isRecentsLoaded()) {
            for (TaskView tv : mLauncher.getRecentsView().getTaskStackView().getTaskViews()) {
                tv.setAlpha(1.0f);
                tv.setScaleX(1.0f);
                tv.setScaleY(1.0f);
                tv.setTranslationX(0.0f);
                tv.setTranslationY(0.0f);
                tv.setFullscreenProgress(0.0f);
                tv.setChildrenViewAlpha(1.0f);
                tv.getThumbnailView().setCornerRadius(WindowCornerRadiusUtil.getTaskViewCornerRadius());
                tv.getThumbnailView().setTaskRatio(1.0f);
            }
        }
    }

    private Rect calculateTaskInitRectF() {
        // The default drag rect is always the full screen, with its origin at 0,0.
        mTaskViewInitRect.set(0, 0, mScreenWidth, mScreenHeight);
        mAppDragStartDefaultRect.set(mTaskViewInitRect);
        return mTaskViewInitRect;
    }

    private void calculateTaskPosition() {
        // A small window crop applies only while it is initialized, in portrait, and not on a
        // large fold screen; otherwise the position is calculated without a crop.
        SmallWindowCrop topWindowCrop = (null != mSmallWindowCrop && isTopWindowInit()
                && !mSmallWindowCrop.mIsLandscape && !Application.getInstance().isInFoldLargeScreen()) ? mSmallWindowCrop : null;
        if (null == mCalculator) {
            mCalculator = new GestureHomeCalculator(1);
        }

        mCalculator.calculateTaskPosition(getSourceStackBounds(), topWindowCrop, getHomeRotation(), mTouchRange);

        Log.i(TAG, "AnimTest calculateTaskPosition mPer=" + mCalculator.getPer()
                + " mCurTaskWidth=" + mCalculator.getTaskViewWidth() + " mCurTaskX=" + mCalculator.getCurTaskX()
                + ", mCurTaskRadius=" + mCalculator.getCurTaskRadius());
    }

    public void updateTaskCropBySmallWindow() {
        Log.d(TAG, "updateTaskCropBySmallWindow");
        calculateTaskPosition();
        sendAppMoveEvent(true);
    }

    public GestureHomeCalculator getCalculator() {
        return mCalculator;
    }

    public boolean isDifferentRotation() {
        return mLauncher != null && getHomeRotation() != mLauncher.getCurrentDisplayRotation();
    }

    private int getHomeRotation() {
        return mWindowManager.getDefaultDisplay().getRotation();
    }

    private boolean isPortraitDisplay() {
        boolean isPortrait = true;
        if (mLauncher != null) {
            int curDisplayRotation = mLauncher.getCurrentDisplayRotation();
            isPortrait = (Surface.ROTATION_0 == curDisplayRotation
                    || Surface.ROTATION_180 == curDisplayRotation);
        }
        return isPortrait;
    }

    private boolean isLandscapeDisplay() {
        boolean isLandscape = false;
        if (mLauncher != null) {
            int curDisplayRotation = mLauncher.getCurrentDisplayRotation();
            isLandscape = (Surface.ROTATION_90 == curDisplayRotation
                    || Surface.ROTATION_270 == curDisplayRotation);
        }
        return isLandscape;
    }

    /**
     * Lookup order: fast-launch bounds while the remote animation is running, then the clip
     * helper's bounds, then the predicted half split bound, then the full screen init rect.
     */
    public Rect getSourceStackBounds() {
        if(isRecentsRemoteAnimStarted()){
            Rect recentsRemoteBound = StateManager.Companion.getInstance().isFastLaunch()
                    ? StateManager.Companion.getInstance().getSourceStackBounds() : null;
            return recentsRemoteBound != null ? recentsRemoteBound : mClipAnimationHelper.getSourceStackBounds();
        }
        boolean isPredictHalfSplitMode = RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode();
        if(isPredictHalfSplitMode){
            return RecentsSoscController.getInstance().getRecentStateHelp().getPredictRecentsVisibleBound();
        }
        return mTaskViewInitRect;
    }

    /**
     * Returns null until the recents remote animation has started, so callers must check for null.
     */
    public RectF getCurrentWindowRect() {
        if(isRecentsRemoteAnimStarted()){
            return mClipAnimationHelper.getCurrentRect();
        }
        return null;
    }

    /**
     * Clamps per to the range 0..1 before interpolating. Example: per=1.5, min=10, max=20 gives
     * 20; per=0.25 gives 12.5.
     */
    private float getPercentsValue(float per, float min, float max) {
        float percent = Math.min(1.0f, Math.max(0.0f, per));
        return (min + (max - min) * percent);
    }

    private void cancelBreakOpenRectFAnim() {
        if(mNeedBreakOpenAnim){
            // From Android U on, the broken open animation is not finished here; on older versions
            // the finish runnable runs at once.
            if (!Utilities.atLeastAndroidU()) {
                finishBreakOpenAnimRunnable.run();
            }
        }else if(mBreakOpenRectFAnim != null && mBreakOpenRectFAnim.isRunning()){
            mBreakOpenRectFAnim.cancel();
        }
        // Cleared whichever branch runs, so a later cancel will not finish the broken animation a
        // second time.
        mNeedBreakOpenAnim = false;
        mIsCancelBreakOpenAnim = true;
    }

    private void calculateRotationRect(RectF windowRect){
        if(mLauncher == null){
            Log.d(TAG, "calculateRotationRect, mLauncher=null");
            mRotationCurRect.set(windowRect);
            return;
        }
        if(DeviceConfigs.isRotatable()){
            mRotationCurRect.set(CoordinateTransforms.transformCoordinateFromCurrentToHome(mLauncher, windowRect));
        } else{
            mRotationCurRect.set(CoordinateTransforms.transformCoordinate2(mLauncher.getCurrentDisplayRotation(),
                    0, windowRect));
        }
    }

    private void sendAppMoveEvent(boolean afterCalculatePosition) {
        StateManager stateManager = StateManager.Companion.getInstance();
        String taskPackageName = stateManager.getFastLaunchRunningTaskPkgName();
        // An empty fast-launch package name means no fast-launch task; events are sent then only
        // once the recents animation has started.
        boolean isFlare = TextUtils.isEmpty(taskPackageName);
        boolean isAnimationStart = mRecentsAnimationListenerImpl != null
                && mRecentsAnimationListenerImpl.mIsStart;
        // Only sent when a fast-launch task is running or the recents animation has started
        if(!mIsAppHandleGesture && (!isFlare || isAnimationStart)){
            int currentDisplayRotation = mLauncher != null ? mLauncher.getCurrentDisplayRotation() : 0;
            // The calculator's rect is mapped from the display rotation into rotation 0
            // coordinates; with no launcher, rotation 0 is assumed.
            RectF finalCurWindowRect = CoordinateTransforms.transformCoordinate2(currentDisplayRotation, 0,
                    mCalculator.getCurRect());

            GestureAppMoveEventInfo info = new GestureAppMoveEventInfo(mCalculator.getPer(),
                    mCalculator.getCurTaskAlpha(), afterCalculatePosition,
                    currentDisplayRotation, getHomeRotation(),
                    new TaskViewParamsInfo(finalCurWindowRect,
                            mRunningTaskIndex, mHorizontalGap, false,
                            true, calculateDamping(), calculateResponse(), false, null,
                            getAppMoveAnimEndRadii(finalCurWindowRect), mCalculator.getFullscreenProgress(),
                            isQuickSwitchMode(), mQuickSwitchTaskIndex, mCalculator.getPer(), mWindowMode,
                            mRunningTaskId, mTouchRange), mCalculator, isHoldSmallWindowCrop());
            stateManager.sendEvent(new GestureAppMoveEvent(info));
        }
    }

    private boolean isHoldSmallWindowCrop(){
        return mSmallWindowCrop == null ? false : mSmallWindowCrop.isHold();
    }

    public void actionMoveAppDrag(boolean afterCalculatePosition) {
        sendAppMoveEvent(afterCalculatePosition);
    }

    public void enterAppHoldState() {
        boolean torecent = isNeedStopBecauseRecentsRemoteAnimStartFailed();
        Log.w(TAG, "enterAppHoldState, needStopBecauseRecentsRemoteAnimStartFailed=" + torecent
                + ", mIsShowRecents = " + mIsShowRecents + ", mLauncher = " + mLauncher);
        // Same guard as showRecents: this entry point and showRecents set mIsShowRecents, so only
        // the first one to run takes effect.
        if (torecent || mIsShowRecents || mLauncher == null) {
            return;
        }

        StateManager.Companion.getInstance().sendEvent(new GestureEnterAppHoldEvent());
        setIsShowRecents(true);

        LauncherState.OVERVIEW.disableRestore = false;
        postDelayed(()-> LauncherState.OVERVIEW.disableRestore = true, 200);
    }

    private boolean useHorizontalStyleToInitTaskView(){
        PointF velocity = mCalculator.getVelocity();
        float vX = Math.abs(velocity.x);
        // Vertical speed is doubled, so the horizontal style needs the x speed to be more than
        // twice the y speed. Example: vx=300, vy=140 passes, because 300 > 280.
        float vY = Math.abs(velocity.y) * 2;
        boolean checkTaskUsingHorizontalStyle = vX > vY && mCalculator.useHorizontalStyleToInitTaskView();
        // A vertical task stack layout or a quick switch always rules out the horizontal style.
        return (!isSafeArea() || !checkTaskUsingHorizontalStyle)
                && !isTaskStackLayoutStyleVertical() && !mIsQuickSwitching;
    }

    private boolean isTaskStackLayoutStyleVertical(){
        BaseRecentsImpl res = Application.getLauncherApplication().getRecentsImpl();
        return res == null ? false : res.isTaskStackViewLayoutStyleVertical();
    }

    public void actionMoveHalfAppTaskHold() {
        MiuiHomeLog.debug(TAG, "actionMoveHalfAppTaskHold");
        if (isRecentsRemoteAnimStarted()) {
            actionMoveAppDrag(true);
        }
    }

    private ClosingAppInfo getClosingApp(BaseLauncher launcher, boolean isHomeStopped) {
        Log.i(TAG, "getClosingApp mRunningTaskComponentName=" + mRunningTaskComponentName + ", launcher=" +launcher);
        if(launcher == null){
            return null;
        }
        ClosingAppInfo closingAppInfo = null;
        // In window mode 5 the closing app is taken from the task view at the quick-switch or
        // running index; a freeform task yields no closing app.
        if(mWindowMode == 5 && isRecentsLoaded()){
            TaskView closingTaskView = launcher.getRecentsView().getTaskStackView()
                    .getTaskViewFromStackIndex(getQuickSwitchOrRunningTaskIndex());
            if(closingTaskView != null && closingTaskView.getTask() != null){
                if (closingTaskView.isFreeFormMode()) {
                    Log.d(TAG, "getClosingApp: isFreeFormMode return null");
                    return null;
                }
                closingAppInfo = new ClosingAppInfo(closingTaskView.getTask().key.getComponent(),
                        closingTaskView.getTask().key.userId, closingTaskView.getTask().hasMultipleTasks() && !isHomeStopped,
                        isIconLayoutFromSoscChange(launcher));
            }
        } else{
            closingAppInfo = new ClosingAppInfo(mRunningTaskComponentName, mRunningTaskUserId,
                    ActivityManagerWrapper.isAppPair(mRunningTaskInfo) && !isHomeStopped, isIconLayoutFromSoscChange(launcher));
        }
        return closingAppInfo;
    }

    private boolean isIconLayoutFromSoscChange(BaseLauncher launcher) {
        if (null == launcher) {
            Log.e(TAG, "isIconLayoutFromSoscChange: launcher is null, return false");
            return false;
        }
        boolean isIconLayout = launcher.isInSoscing();
        Log.d(TAG, "isIconLayoutFromSoscChange: isIconLayout = " + isIconLayout);
        return isIconLayout;
    }

    private boolean needFindClosingShortcutIcon() {
        // Landscape non-rotatable devices whose recents view does not stay in portrait skip the
        // closing shortcut icon search.
        return DeviceConfigs.isRotatable() || DeviceConfig.isKeepRecentsViewPortrait()
                || !isLandscapeVisually();
    }

}
