package com.miui.home.recents;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.messages.recents.FsGestureStartEvent;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.event.GestureHomeMoveEvent;
import com.miui.home.recents.event.GestureHomeMoveEventInfo;
import com.miui.home.recents.event.GestureHomeToHomeEvent;
import com.miui.home.recents.event.GestureHomeToHomeEventInfo;
import com.miui.home.recents.event.GestureHomeToRecentEvent;
import com.miui.home.recents.event.GestureRecentMoveEvent;
import com.miui.home.recents.event.GestureRecentMoveEventInfo;
import com.miui.home.recents.event.GestureRecentUpEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsHoldStateEvent;
import com.miui.home.recents.messages.FsGestureExitRecentsHoldStateEvent;
import com.miui.home.recents.messages.FsGestureStartRecentsModeEvent;
import com.miui.home.recents.util.StateNotifyUtils;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.launcher.utils.MiuiWindowManagerUtils;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener,
        SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    public static final String TAG;
    private int mQuickSwitchTaskIndex;
    private volatile boolean mNeedBreakOpenAnim;
    private BaseLauncher mLauncher;
    private boolean mIsRecentDisabled;
    private boolean mIsCancelBreakOpenAnim;
    private boolean mIsResetTaskView;
    private boolean mIsInFsMode;
    private String mOverlayWindowHandleGesturePackageName;
    private Handler mFrameHandler = new Handler();
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private int mRunningTaskId;
    private int mTouchRange = 2;

    private WindowManager mWindowManager;

    private float mSplitRatioBeforeHold = -1;

    boolean mIsAppHold;
    GestureStateMachine mStateMachine;
    private GestureHomeCalculator mCalculator;
    public boolean isTouchingSingleRange = false;
    private final int[] mLocation = new int[2];

    private int mLastDownNo = 0;
    private int mDownNo = 0;
    private boolean mHideGestureLine;
    private boolean mIsPointerEvent;
    private final RectF mUpdateTaskViewRectF = new RectF();
    private final FsGestureStartEvent mFsGestureStartEvent = new FsGestureStartEvent();
    private final FsGestureStartRecentsModeEvent mRecentsModeEvent = new FsGestureStartRecentsModeEvent();
    private final FsGestureEnterRecentsHoldStateEvent mHoldStateEvent = new FsGestureEnterRecentsHoldStateEvent();
    private final FsGestureExitRecentsHoldStateEvent mExitStateEvent = new FsGestureExitRecentsHoldStateEvent();
    private final Rect mTaskViewInitRect = new Rect();
    private int mWindowMode;
    private Intent mHomeIntent;
    private float mHorizontalGap = 35;
    private RectF mCurRect = new RectF();
    private boolean mIsShowRecents;

    /**
     * The runnable returns early when the app handles the gesture itself. Haptic feedback plays
     * only in quick switch mode.
     */
    private final Runnable mEnterRecentsRunnable = () -> {
        if (mIsAppHandleGesture) {
            return;
        }
        StateNotifyUtils.sendStateToRemote(getContext(), "crossSafeArea", "gesture");
        if (isQuickSwitchMode()) {
            HapticFeedbackCompat.getInstance().performEnterRecent(this);
        }
    };

    enum ModeGesture {
        IDLE, // 初始状态或重置后状态
        APP_MODE_GESTURE, // 全面屏手势-应用模式
        HALF_APP_MODE_GESTURE, // 全面屏手势-左右窗口化应用模式
        HOME_MODE_GESTURE, // 全面屏手势-桌面模式操作下垃上状态

    }

    public void performHomeToHome() {
        Log.d(TAG, "performHomeToHome");
        // The launcher is handed a home intent only when it is not already in overview. The work
        // runs on the main thread, because the launcher handles new intents there.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                if (!mLauncher.isInState(LauncherState.OVERVIEW)) {
                    Intent newIntent = new Intent(Intent.ACTION_MAIN);
                    newIntent.addCategory(Intent.CATEGORY_HOME);
                    newIntent.putExtra("ignore_bring_to_front", true);
                    newIntent.putExtra("filter_flag", true);
                    mLauncher.onNewIntent(newIntent);
                }
            }
        });
        if (ConnectAnimManager.USE_CONNECT_ANIM) {
            ConnectAnimManager.getInstance().handleNonAppToHome();
        }
        BlurUtils.resetBlurWhenUseCompleteRecentsBlur(mLauncher, true);
        StateNotifyUtils.sendStateToRemote(getContext(), "toHome", "gesture");
        isTouchingSingleRange = false;
        if (mLauncher != null && mLauncher.getShortcutMenuLayer() != null) {
            TaskViewParamsInfo taskViewParamsInfo = null;
            // Task view parameters are built only while recents is showing. Otherwise the home
            // event carries null parameters.
            if (mIsShowRecents) {
                mUpdateTaskViewRectF.set(mTaskViewInitRect);
                taskViewParamsInfo = new TaskViewParamsInfo(mUpdateTaskViewRectF, -1,
                        mHorizontalGap, false, true, calculateDamping(), calculateResponse(),
                        false, null, new CornerRadii(mCalculator.getCurTaskRadius()),
                        mCalculator.getFullscreenProgress(), isQuickSwitchMode(), mQuickSwitchTaskIndex,
                        mCalculator.getPer(), mWindowMode, mRunningTaskId, mTouchRange);
            }
            GestureHomeToHomeEventInfo eventInfo =
                                        new GestureHomeToHomeEventInfo(taskViewParamsInfo);
            // The mode goes back to idle and the gesture is finalized before the home event is
            // sent, so handlers of that event see a finished gesture.
            setModeGesture(ModeGesture.IDLE);
            finalization("startHomeAnimation");
            StateManager.Companion.getInstance().sendEvent(new GestureHomeToHomeEvent(eventInfo));
        } else {
            Log.d(TAG, "mLauncher is null or getShortcutMenuLayer null");
            changeAlphaScaleForFsGesture(1.0f, 1.0f);
            setModeGesture(ModeGesture.IDLE);
            finalization("startHomeAnimation");
        }
    }

    public void performHomeToRecents() {
        Log.d(TAG, "performHomeToRecents mIsRecentDisable = " + mIsRecentDisabled);
        // When recents is disabled, a swipe toward recents ends as a plain return home.
        if (mIsRecentDisabled) {
            performHomeToHome();
            return;
        }
        isTouchingSingleRange = false;
        if (ConnectAnimManager.USE_CONNECT_ANIM) {
            ConnectAnimManager.getInstance().handleNonAppToHome();
        }
        reset9_1TaskViewRatio();
        StateManager.Companion.getInstance().sendEvent(new GestureHomeToRecentEvent());
        if (com.miui.home.recents.util.Utilities.isUseRemberWindows()) {
            ForegroundTaskHelper.getInstance().setForegroundSmallWindows(SmallWindowStateHelper.getInstance().getNormalSmallWindows());
            ForegroundTaskHelper.getInstance().clearFullScreenTask();
        }
        StateNotifyUtils.sendStateToRemote(getContext(), "toRecents", "gesture");
        setModeGesture(ModeGesture.IDLE);
        finalization("startHomeAnimation");
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this);
    }

    public void actionMoveHomeTaskHold() {
        MiuiHomeLog.debug(TAG, "actionMoveHomeTaskHold");

        float tvTaskViewHeight;

        float screenWidth = mCalculator.getVisibleScreenWidth();
        float screenHeight = mCalculator.getVisibleScreenHeight();
        mCalculator.calculateTaskWidthHome();
        mCalculator.calculateTaskXHome(getSourceStackBounds());
        float tvTaskViewWidth = mCalculator.getTaskViewWidth();
        // A zero width would make the division below invalid. In that case the height falls back
        // to the width, which gives a square.
        if (screenWidth == 0.0f) {
            tvTaskViewHeight = tvTaskViewWidth;
        } else {
            // The task keeps the screen's aspect ratio. For example, a width of 540 on a 1080 x
            // 2400 screen gives a height of 1200.
            tvTaskViewHeight = tvTaskViewWidth * screenHeight / screenWidth;
        }
        float per = mCalculator.getPer();
        float taskViewY = mCalculator.getCurTaskY();
        // The task center moves between the screen middle and the task's own center according to
        // the progress value per. For a 2400 px tall screen, a task at y 600 that is 1000 px tall,
        // and per 0.5, this would give a center between 1200 and 1100, assuming getPercentsValue
        // interpolates linearly.
        float finialCenterY = getPercentsValue(per, screenHeight / 2f, taskViewY + tvTaskViewHeight / 2f);
        if (mCurRect == null) {
            mCurRect = new RectF();
        }
        mCurRect.left = mCalculator.getTaskViewX();
        mCurRect.right = mCurRect.left + tvTaskViewWidth;
        mCurRect.top = finialCenterY - tvTaskViewHeight / 2f;
        mCurRect.bottom = finialCenterY + tvTaskViewHeight / 2f;
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(mCurRect,
                -1, mHorizontalGap, false, true,
                0.9f, 0.2f, false, null,
                new CornerRadii(), mCalculator.getFullscreenProgress(),
                isQuickSwitchMode(), mQuickSwitchTaskIndex, mCalculator.getPer(), mWindowMode, mRunningTaskId, mTouchRange);

        GestureHomeMoveEventInfo eventInfo =
                new GestureHomeMoveEventInfo(2,
                        mCalculator.getPer(), taskViewParamsInfo);
        StateManager.Companion.getInstance().sendEvent(new GestureHomeMoveEvent(eventInfo));
    }

    private void assistantEditTouchResolution(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                updatePivotLoc(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The HOME key is injected only for a fast pull-up while window mode is 9.
                if (mCalculator.isFastPullUp() &&
                        mWindowMode == 9) {
                    injectKeyEventDownAndUp(KeyEvent.KEYCODE_HOME);
                }
                finalization("assistantEditTouchResolution");
                break;
            default:
                break;
        }
    }

    private void keyguardTouchResolution(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                updatePivotLoc(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only window mode 4 with a fast pull-up does anything here. The keyguard editor
                // gets the gesture as a broadcast when its base and top activities come from one
                // package, and gets BACK when they do not. Any other task gets HOME.
                if (mCalculator.isFastPullUp() && mWindowMode == 4) {
                    // mRunningTaskInfo is read without a null check, so it must be set before this
                    // touch path runs.
                    ComponentName keyguardEditor = mRunningTaskInfo.baseActivity;
                    if (keyguardEditor != null && mRunningTaskInfo.topActivity != null &&
                            "com.miui.keyguard.editor.EditorActivity".equals(
                                    keyguardEditor.getClassName())) {
                        if (TextUtils.equals(mRunningTaskInfo.baseActivity.getPackageName(),
                                mRunningTaskInfo.topActivity.getPackageName())) {
                            sendBroadcastToAppForHandleGesture(getActionUpSpeedAndDirection());
                        } else {
                            Log.d(TAG, "keyguardTouchResolution: KEYCODE_BACK");
                            injectKeyEventDownAndUp(KeyEvent.KEYCODE_BACK);
                        }
                    } else {
                        Log.d(TAG, "keyguardTouchResolution: KEYCODE_HOME");
                        injectKeyEventDownAndUp(KeyEvent.KEYCODE_HOME);
                    }
                }
                resetCurrentTaskId(mLauncher);
                finalization("keyguardTouchResolution");
                break;
            default:
                break;
        }
    }

    private void accessibilityTouchResolution(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updatePivotLoc(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updatePivotLoc(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pausing during the swipe takes precedence and triggers a long click when the
                // menu shortcut is available. Otherwise, a release outside the safe area counts as
                // a plain click.
                if (isPauseWhileSwipeUp() && isAccessibilityMenuShortcutAvailable()) {
                    notifyAccessibilityButtonLongClicked();
                } else if (!isSafeArea()) {
                    notifyAccessibilityButtonClicked(0);
                }
                finalization("accessibilityTouchResolution");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                updatePivotLoc(event);
                break;
        }
    }

    private void recentsTouchResolution(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AsyncTaskExecutorHelper.getEventBus().post(mRecentsModeEvent);
                endAppToRecentsAnimIfNeeded();
                // The split ratio is saved on touch down so that exitRecentsHoldState(true) can
                // restore it later.
                mSplitRatioBeforeHold = GestureSoscController.getInstance().getSplitRadio();
                break;
            case MotionEvent.ACTION_MOVE:
                updatePivotLoc(event);
                mStateMachine.sendMessage(3);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetSplitRatioBeforeHold();
                actionUpResolution();
                finalization("recentsTouchResolution");
                break;
        }
    }

    private void halfRecentsTouchResolution(MotionEvent event) {
        recentsTouchResolution(event);
    }

    public void actionMoveRecentsDrag() {
        MiuiHomeLog.debug(TAG, "actionMoveRecentsDrag");
        calculateTaskPosition();
        StateManager.Companion.getInstance().sendEvent(new GestureRecentMoveEvent(
                1,
                new GestureRecentMoveEventInfo(mCalculator.getPer())));
    }

    public void enterRecentsHoldState() {
        enterRecentsHoldState(false);
    }

    public void enterRecentsHoldState(boolean isDockRadio) {
        StateManager.Companion.getInstance().sendEvent(new GestureRecentMoveEvent(
                2,
                new GestureRecentMoveEventInfo(mCalculator.getPer())));
        AsyncTaskExecutorHelper.getEventBus().post(mHoldStateEvent);
        BlurUtils.resetBlurWhenUseCompleteRecentsBlur(mLauncher, true);
        // Docking sets the split to an even 0.5 ratio.
        if (isDockRadio) {
            SoscSplitScreenController.getInstance().setSplitRatio(0.5f);
        }
    }

    public void exitRecentsHoldState() {
        exitRecentsHoldState(false);
    }

    public void exitRecentsHoldState(boolean recoverSoscRatio) {
        Log.d(TAG, "exitRecentsHoldState");
        StateManager.Companion.getInstance().sendEvent(new GestureRecentMoveEvent(
                3,
                new GestureRecentMoveEventInfo(mCalculator.getPer())));
        AsyncTaskExecutorHelper.getEventBus().post(mExitStateEvent);
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1.0f, true);
        // This restores the ratio saved on touch down. The saved value is -1 if no down event was
        // seen in recents mode.
        if (recoverSoscRatio) {
            SoscSplitScreenController.getInstance().setSplitRatio(mSplitRatioBeforeHold);
        }
    }

    public void performRecentsToHome() {
        Log.d(TAG, "performRecentsToHome");
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            StateManager.Companion.getInstance().sendEvent(new GestureRecentUpEvent(true, true));
            StateNotifyUtils.sendStateToRemote(getContext(), "toHome", "gesture");
            if (mLauncher != null) {
                mLauncher.getStateManager().exitOverviewStateIfNeed(true, false);
            }
            finalization("performRecentsToHome");
            LauncherSoscController.getInstance().setHalfSplitWhenToHome();
        });
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this);
    }

    public void performRecentsRest(boolean toOverview) {
        Log.d(TAG, "performRecentsRest");
        StateManager.Companion.getInstance().sendEvent(new GestureRecentUpEvent(false, toOverview));
        AsyncTaskExecutorHelper.getEventBus().post(mExitStateEvent);
        StateNotifyUtils.sendStateToRemote(getContext(), "toRecents", "gesture");
        // The blur is restored only when the gesture settles back in overview.
        if (!toOverview) {
            return;
        }
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1.0f, true);
    }

    public void startTailCatcher() {
        mFrameHandler.post(mTailCatcherTask);
    }

    public void updatePivotLoc(MotionEvent event) {
        mCalculator.updatePivotLoc(event, mEnterRecentsRunnable);
    }

    public void injectKeyEventDownAndUp(int keyCode) {
        Utilities.injectKeyEventDownAndUp(Application.getInstance().getRecentsImpl().getInputManager(),
                getDisplay().getDisplayId(), keyCode, mCalculator.getDownTime());
    }

    private void initValue(MotionEvent event) {
        mCalculator.initValue(event);
        resetStateMachine();
        mIsAppHold = false;
        mIsResetTaskView = false;
        mIsCancelBreakOpenAnim = false;
        AsyncTaskExecutorHelper.getEventBus().post(mFsGestureStartEvent);
    }

    private void resetStateMachine() {
        // A machine still waiting for a callback is kept as it is, with its pending messages left
        // in place. Any other machine has message 12 cleared first and is then replaced, so a new
        // gesture starts from a fresh state.
        if (mStateMachine != null && !mStateMachine.isWaitingCallback()) {
            mStateMachine.removeMessage(12);
        }
        // This is true when there is no machine yet or the current one is idle. Both cases get a
        // new instance.
        if (mStateMachine == null || !mStateMachine.isWaitingCallback()) {
            mStateMachine = new GestureStateMachine("GestureStateMachine", this);
        }
    }

    private void resetValue() {
        setIsInFsMode(true);
        // This records which down event started the current gesture.
        mLastDownNo = mDownNo;
    }

    private int getActionUpSpeedAndDirection() {
        // The result is a code passed on to the state machine or an app broadcast: fast pull-up is
        // 5; a fast pull-down is 6 when pulled left, 7 when pulled right and 4 otherwise; a slower
        // release is 8 when pulled left, 9 when pulled right and 10 otherwise. A fast pull-up is
        // checked first, so it wins over any sideways movement.
        return mCalculator.isFastPullUp() ? 5 :
                mCalculator.isFastPullDown() ? (mCalculator.isPullLeft() ? 6 :
                        (mCalculator.isPullRight() ? 7 : 4)) :
                        (mCalculator.isPullLeft() ? 8 :
                                (mCalculator.isPullRight() ? 9 :
                                        10));
    }

    private void actionUpResolution() {
        // Queued frame work, including the tail catcher task, is dropped before the release code
        // is sent. This keeps a late frame from acting after the gesture has ended.
        mFrameHandler.removeCallbacksAndMessages(null);
        mStateMachine.sendMessage(getActionUpSpeedAndDirection());
    }

    private void sendBroadcastToAppForHandleGesture(int actionUpSpeedAndDirection) {
        Intent intent = new Intent("com.miui.home.fullScreenGesture.actionUp");
        String pkgName;
        if (isOverlayWindowHandleGesture()) {
            pkgName = mOverlayWindowHandleGesturePackageName;
        } else {
            // topActivity is read without a check. An overlay package, when one is set, takes
            // priority over the top activity.
            pkgName = mRunningTaskInfo.topActivity.getPackageName();
        }
        intent.setPackage(pkgName).putExtra("actionUpSpeedAndDirection", actionUpSpeedAndDirection);
        Log.d(TAG, "sendBroadcastToAppForHandleGesture, pkgName=" + pkgName + ", gesture=" + actionUpSpeedAndDirection);
        getContext().sendBroadcast(intent);
        WindowVisibilityObserver.getInstance().onSendBroadcastToAppForHandleGesture();
    }

    private boolean isOverlayWindowHandleGesture() {
        return mOverlayWindowHandleGesturePackageName != null;
    }

    public boolean isSafeArea() {
        // With no calculator yet, every point counts as the safe area.
        return mCalculator == null || mCalculator.isSafeArea();
    }

    public boolean isSafeAreaWithoutGestureLine() {
        return mCalculator == null || mCalculator.isSafeAreaWithoutGestureLine();
    }

    /*
     * Is it possible to perform QuickSwitch
     */
    public boolean canPerformQuickSwitch() {
        // The safe-area test depends on the gesture line: it is used when the line is shown and
        // left out when the line is hidden.
        return !mHideGestureLine ? isSafeArea() : isSafeAreaWithoutGestureLine();
    }

    public boolean isOverDistanceThread() {
        // This is false until a calculator exists.
        return mCalculator != null && mCalculator.isOverDistanceThread();
    }

    /**
     * This is the common end of every gesture path. It clears the per-gesture flags, drops any
     * queued frame callbacks and marks the view as no longer in full-screen gesture mode.
     */
    private void finalization(String reason) {
        Log.d(TAG, "===>>>finalization executed from: " + reason);
        if (mLauncher != null && mLauncher.getRotationHelper() != null) {
            mLauncher.getRotationHelper().setCurrentTransitionRequest(0);
        }
        mIsPointerEvent = false;
        mNeedBreakOpenAnim = false;
        // These are the extras that performHomeToHome puts on its home intent. Removing them here
        // stops the next gesture from carrying them over.
        mHomeIntent.removeExtra("ignore_bring_to_front");
        mHomeIntent.removeExtra("filter_flag");
        if (mFrameHandler != null) {
            mFrameHandler.removeCallbacksAndMessages(null);
        }
        setIsInFsMode(false);
    }

    private void setIsInFsMode(boolean v) {
        mIsInFsMode = v;
    }

    @Override
    public boolean gatherTransparentRegion(Region region) {
        // A missing region or a touch judged to be a mistake falls back to the default handling.
        if (region == null || isMistakeTouch()) {
            return super.gatherTransparentRegion(region);
        }
        int width = getWidth();
        int height = getHeight();
        Log.d(TAG, "gatherTransparentRegion: need render w:" + width + "  h:" + height);
        // A view that has not been laid out yet adds nothing to the region.
        if (width <= 0 || height <= 0) {
            return super.gatherTransparentRegion(region);
        }
        getLocationInWindow(mLocation);
        // The whole view bounds are added to the region and false is returned, so the area is
        // treated as rendered rather than transparent.
        region.op(mLocation[0], mLocation[1], mLocation[0] + width, mLocation[1] + height,
                Region.Op.UNION);
        return false;
    }

    private void updateViewLayout(int height) {
        // The window layout is updated only while the view is attached, because the window manager
        // rejects views that are not attached.
        if (isAttachedToWindow()) {
            mWindowManager.updateViewLayout(this, getWindowParam(height));
        }
        tryRequestTransparentRegionForParent();
    }

    private void tryRequestTransparentRegionForParent() {
        if (!isAttachedToWindow()) {
            return;
        }
        if (getParent() == null) {
            return;
        }
        getParent().requestTransparentRegion(this);
    }

    public WindowManager.LayoutParams getWindowParam(int height) {
        // The width -1 is MATCH_PARENT, and the format -3 is TRANSLUCENT.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, height,
                2024,
                296,
                -3);
        com.miui.home.recents.util.Utilities.setFitInsetsTypes(params, 0);
        params.flags |= 0x40;
        // A gravity of 80 is BOTTOM, so the strip sits at the bottom edge of the display.
        params.gravity = 80;
        params.layoutInDisplayCutoutMode = 1;
        MiuiWindowManagerUtils.addExtraFlag(params, 268435456);
        params.setCanPlayMoveAnimation(false);
        params.setTitle(mHideGestureLine ? "GestureStub" : "GestureStubHome");
        return params;
    }

    public int getHotSpaceHeight() {
        // Fold devices with a shell always use 25dp. Other devices use 20.5dp when the gesture
        // line is hidden and 25dp otherwise. At a density of 2.75, 25dp is 68 px after truncation.
        float heightDP = DeviceConfigs.IS_FOLD_DEVICE_WITH_SHELL ? 25 : (mHideGestureLine ? 20.5f : 25);
        float density = getResources().getDisplayMetrics().density;
        int heightPX = (int) (heightDP * density);
        Log.w(TAG, "getHotSpaceHeight   heightDP=" + heightDP + "   density=" + density + "   heightPX=" + heightPX);
        return heightPX;
    }
}
