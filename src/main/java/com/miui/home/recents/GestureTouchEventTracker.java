/*
 * Turns a raw gesture touch stream into a shrinking task-window rectangle and a release
 * classification, and lays out the recents task views around it. On down it records the finger
 * points. It then waits up to 800 ms for every pointer to move past a small threshold, and asks
 * the mode callback, then the touch callback, to accept the gesture. Once accepted, each move
 * recomputes the task rect through the task stack layout algorithm and moves a pivot point. A
 * tail-catcher runnable on the gesture executor eases a lagging point toward that pivot every 16
 * ms, drives hold and drag transitions, and on release the pivot-to-tail gap plus velocity picks
 * an up type. The task view layout methods run on the main thread executor and read the progress,
 * radii and screen fields the touch path writes, so setModeCallback must run before the first down
 * and the fields must be in place before layout is requested.
 */
package com.miui.home.recents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.common.BooleanValue;
import com.miui.home.launcher.common.DeviceLevelUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.dock.DockController;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.messages.FsGestureEnterRecentsZoomEvent;
import com.miui.home.recents.messages.FsGestureStartEvent;
import com.miui.home.recents.util.SpringAnimationUtils;
import com.miui.home.recents.util.StateBroadcastUtils;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.TaskStackLayoutAlgorithm;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewThumbnail;
import com.miui.home.recents.views.TaskViewTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GestureTouchEventTracker {
    private static String TAG = "GestureTouchEventTracker";

    /**
     * Static, so every tracker shares it and each constructor call overwrites it: 75 px on pads
     * and 200 px elsewhere, used only by the slide-back checks.
     */
    private static int sSafeAreaHeightSlideBack;
    /**
     * Static base height of the gesture safe area, read by isSafeArea, calculateResponse and
     * canPerformQuickSwitch; each constructor call refreshes it from DeviceConfig for all
     * instances.
     */
    private static int sSafeAreaHeight;
    /**
     * Keys are pointer indexes: 0 for the first finger and the action index for each later finger.
     * isStartTriggerGesture uses the same keys as indexes into the move event, and the map size
     * must equal the move's pointer count before a gesture can trigger.
     */
    private HashMap<Integer, PointF> mDownPoints = new HashMap<>();
    private boolean mIsVertical;
    private int mScreenWidth;
    private int mScreenHeight;
    private float mDownX;
    private float mDownY;
    private float mCurrentX;
    private float mCurrentY;
    /**
     * Point handed to the confirm callbacks; it starts at the down point and a touchpad
     * pointer-down may replace it when it lies off screen.
     */
    private float mTriggerDownX;
    private float mTriggerDownY;
    /**
     * Reference point for how far the window has been dragged; it starts at the down point, and
     * with dock following, handleWindowMoveLocation keeps pushing it up to the task start line.
     */
    private float mWindowMoveStartY;
    private float mWindowMoveStartX;
    private long mDownTime;
    private boolean mStartGesture;
    private boolean mIsInHoldState;
    private boolean mIsAppHold;
    /**
     * Lagging point that eases toward the pivot on every tail-catcher tick; its distance to the
     * pivot feeds isTailCatcherHold, and the signed pivot-minus-tail gaps decide the up type.
     */
    private float mFollowTailDistance;
    private float mFollowTailX;
    private float mFollowTailY;
    private float mFollowTailXDelta;
    private float mFollowTailYDelta;
    /**
     * Pivot driven by the finger: X starts at the screen centre and moves by half the horizontal
     * travel, Y starts at the screen bottom and rises at most 444 px along a cubic curve (see
     * updatePivotLoc).
     */
    private int mPivotLocX;
    private int mPivotLocY;
    private float mTaskViewXHome;
    /**
     * Gesture progress returned by the layout algorithm; it drives task size, fullscreen progress
     * and the vertical offsets of neighbouring task views.
     */
    private float mPer;
    private float mCurTaskX;
    private float mCurTaskY;
    private float mCurTaskWidth;
    private float mCurTaskHeight;
    private float mCurTaskRatio;
    private float mCurTaskRadius;
    /**
     * Corner radii from the mode callback; the getters fill it with a default set when it is still
     * null.
     */
    private float[] mCurTaskCornerRadii;
    private float mCurTaskFullscreenProgress;
    private float mHorizontalGap = 35;
    private Rect mTaskViewInitRect;
    private Rect mSourceStackBounds;
    /**
     * Zero means the position is not known yet, so isSafeArea keeps asking the dock controller
     * until it reads a nonzero value; initValues resets it on each down.
     */
    private int mDockAppearancePosition = 0;
    private Context mContext;
    private float mDelta;
    private VelocityTracker mVelocityTracker;
    /**
     * Latest velocity in px per ms; updateMotionEventVelocity replaces it with a new object on
     * each successful computation.
     */
    private PointF mVelocityPxPerMs = new PointF(0, 0);
    private boolean isDockNeedFollowGesture = false;
    private RectF mKeyboardSwitchTaskRectWhenStart;
    private boolean mIsKeyboardEventTracker = false;
    private WindowManager mWindowManager;
    private boolean mAppHandleGesture;
    private boolean mWithoutDock;
    public GlobalGestureDispatcherImpl mGlobalGestureDispatcher;
    private final RectF mAppDragStartDefaultRect = new RectF();
    private boolean mTriggeringGesture;
    private int mUpType;
    /**
     * Created per gesture by startTailCatcher on the gesture executor's looper, and only when the
     * mode callback supports the hold state.
     */
    private Handler mTailCatcherHandler;
    /**
     * Last safe-area result seen by updatePivotLoc, kept so the crossing broadcast is sent on the
     * change from inside to outside, not on every move.
     */
    private boolean mIsSafeArea;
    /**
     * Set once resetTaskView has animated the task views back; while it is true, updateTaskViewNew
     * skips layout and runs only the end runnable. initValues clears it on the next down.
     */
    private boolean mIsResetTaskView;
    private boolean mIsQuickSwitchKeyEventUnconsumed;

    public boolean isQuickSwitchKeyEventUnconsumed() {
        return mIsQuickSwitchKeyEventUnconsumed;
    }

    public float getLauncherScaleInRecents() {
        return mLauncherScaleInRecents;
    }

    public float getLauncherAlphaInRecents() {
        return mLauncherAlphaInRecents;
    }

    private float mLauncherScaleInRecents;
    private float mLauncherAlphaInRecents;

    /**
     * Polls the mode callback about every 16 ms while a gesture runs, moving the tail and
     * switching between hold and drag state.
     */
    private Runnable mTailCatcherTask = new Runnable() {
        @Override
        public void run() {
            if (!mStartGesture){
                return;
            }
            // Each tick closes a quarter of the remaining gap: pivot 540 and tail 500 give a tail
            // of 510 and a gap of 30. A still finger leaves a gap of 40×(3/4)^n after n ticks,
            // under 1 px after about 13 ticks.
            mFollowTailX += (mPivotLocX - mFollowTailX) / 4;
            mFollowTailY += (mPivotLocY - mFollowTailY) / 4;
            mFollowTailXDelta = Math.abs(mPivotLocX - mFollowTailX);
            mFollowTailYDelta = Math.abs(mPivotLocY - mFollowTailY);
            mFollowTailDistance = (float) Math.sqrt(mFollowTailXDelta * mFollowTailXDelta + mFollowTailYDelta * mFollowTailYDelta);
            // Acts as hysteresis: hold is entered only when isToHoldState agrees and left only
            // when isResetToDragState agrees, so each callback fires once per transition and not
            // on every tick.
            if (!mIsInHoldState && mModeCallback.isToHoldState()) {
                mIsInHoldState = true;
                if (mModeCallback != null) {
                    mModeCallback.onChangeToHoldState();
                }
            } else if (mIsInHoldState && mModeCallback.isResetToDragState()) {
                mIsInHoldState = false;
                if (mModeCallback != null) {
                    mModeCallback.onResetToDragState();
                }
            }
            // Reposts itself, and the loop ends when stopTailCatcher clears the handler or when a
            // tick finds mStartGesture false and returns before reposting.
            mTailCatcherHandler.postDelayed(this, 16);
        }
    };

    /**
     * Mode-specific policy. It decides whether a gesture is accepted, supplies the window corner
     * radii, and answers the hold and drag questions the tail catcher polls. initValues,
     * triggerGesture and calculateTaskPosition call it without a null check, so it must be set
     * before the first down.
     */
    public interface GestureModeCallback {
        boolean isSupportGestureOperation(float downX, float downY, MotionEvent event, int swipeDirection);
        float getTaskRadius();
        float[] getTaskRadii();
        boolean isSupportChangeToHoldState();
        boolean isToHoldState();
        boolean isResetToDragState();
        void onChangeToHoldState();
        void onResetToDragState();
        /**
         * Returning true lets initValues turn on dock following when the new dock is in use.
         */
        default boolean isSupportDockFollowGesture() {
            return false;
        }

        /**
         * 是否禁止刷新recents的任务列表
         * @return true禁止 反之允许 默认为false
         */
        default boolean isForbidUpdateTaskView() {
            return false;
        }
    }

    /**
     * Second chance to accept a gesture that the mode callback refused. It also hears of failure,
     * by timeout or rejection, or of success after startGesture has run.
     */
    public interface GestureTouchEventCallback {
        boolean onTriggerGestureConfirm(float downX, float downY, MotionEvent event, int swipeDirection);
        void onTriggerGestureFailed();
        void onTriggerGestureSuccess();
    }

    /**
     * Stack index of the running task; getInitParams uses it as the reference index, and the
     * single-app layout leaves it out of pair counting.
     */
    int mRunningTaskIndex;
    private int mQuickSwitchTaskIndex;
    private int mQuickSwitchTaskId;
    private boolean mIsAppAnimatingToLauncher = false;
    private boolean mIsAppAnimatingToRecents = false;
    private boolean mIsAnimatingToApp = false;
    private boolean mIsHomeResetAnimating = false;
    private boolean mIsReadyToQuickSwitchMode = false;
    private boolean mIsReadyToHalfQuickSwitchMode = false;
    GestureModeCallback mModeCallback;
    GestureTouchEventCallback mTouchCallback;

    private Rect targetSingleAppBounds;
    private Rect startSingleAppBounds;

    private boolean isInsidePairQuickSwitch = false;
    public boolean isAfterInsidePairQuickSwitch = false;

    /**
     * Names the up types that onTouchEvent assigns to mUpType, 4 through 10; any other value,
     * including the initial 0, falls to the default text.
     */
    public static String gestureToString(int type) {
        switch (type) {
            case 4:
                return "UP_FAST_PULL_DOWN";
            case 5:
                return "UP_FAST_PULL_UP";
            case 6:
                return "UP_FAST_PULL_LEFT_DOWN";
            case 7:
                return "UP_FAST_PULL_RIGHT_DOWN";
            case 8:
                return "UP_FAST_PULL_LEFT";
            case 9:
                return "UP_FAST_PULL_RIGHT";
            case 10:
                return "UP_NORMAL";
            default:
                return "UNKNOWN_GESTURE, gesture=" + type;
        }
    }

    /**
     * Returns null when no launcher is available, and every caller treats that as having no dock.
     */
    public DockController getDockController(){
        return  Application.getLauncher() != null ? Application.getLauncher().getDockController() : null;
    }

    public GestureTouchEventTracker(Context context, GestureTouchEventCallback callback) {
        mContext = context;
        mTouchCallback = callback;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Both static safe-area heights are written here, so constructing a second tracker changes
        // them for the first as well.
        sSafeAreaHeight = DeviceConfig.getGestureSafeAreaHeight();
        if (Utilities.isPadDevice()) {
            sSafeAreaHeightSlideBack = 75;
        } else {
            sSafeAreaHeightSlideBack = 200;
        }
        // Overview scale and alpha read once at construction; later changes to that state are not
        // picked up.
        mLauncherScaleInRecents = LauncherState.OVERVIEW.getShortcutMenuLayerScale();
        mLauncherAlphaInRecents = LauncherState.OVERVIEW.getShortcutMenuLayerAlpha();
    }

    public void setModeCallback(GestureModeCallback modeCallback) {
        mModeCallback = modeCallback;
    }

    public void setQuickSwitchKeyEventUnconsumed(boolean quickSwitchKeyEventUnconsumed) {
        mIsQuickSwitchKeyEventUnconsumed = quickSwitchKeyEventUnconsumed;
    }

    public boolean isAppHold() {
        return mIsAppHold;
    }

    public void setAppHold(boolean appHold) {
        mIsAppHold = appHold;
    }

    // 当前触发点不在屏幕范围内时，使用新的按下点作为触发点
    public void updateTriggerDownIfNeeded(float downX, float downY) {
        // Bounds are inclusive, so a trigger point exactly on an edge stays. A trigger x of -5 on
        // a 1080 px wide screen is replaced by the new pointer's position.
        if (mTriggerDownX < 0 || mTriggerDownX > mScreenWidth
                || mTriggerDownY < 0 || mTriggerDownY > mScreenHeight) {
            mTriggerDownX = downX;
            mTriggerDownY = downY;
        }
    }

    public boolean isMotionEventFromTouchPad(MotionEvent event) {
        // True only when the event's input device reports one fixed vendor and product id pair; a
        // null event or device gives false.
        return event != null && event.getDevice() != null &&
                event.getDevice().getVendorId() == 0x15d9 && event.getDevice().getProductId() == 0x00a1;
    }

    public void setFieldsByRunningTask(ActivityManager.RunningTaskInfo runningTaskInfo) {
        // A null task returns early and keeps the values from the previous task, so the dock flags
        // of the last app carry over.
        if (runningTaskInfo == null) {
            return;
        }
        // Matches the running task against two activity-name lists, the first colon-separated and
        // the second also grouped with ampersands. The helper's result sets mAppHandleGesture,
        // which makes isWithoutDockPage true and turns off dock following.
        mAppHandleGesture = com.miui.home.recents.util.Utilities.isContainsRunningTaskActivity(runningTaskInfo,
                "com.miui.personalassistant.picker.business.home.pages.PickerHomeActivity:" +
                        "com.miui.personalassistant.picker.business.home.pages.PickerSearchActivity:" +
                        "com.miui.personalassistant.picker.business.list.activity.PickerAppListActivity:" +
                        "com.miui.personalassistant.picker.business.list.activity.PickerMaMlListActivity:" +
                        "com.miui.personalassistant.picker.business.detail.PickerDetailActivity:" +
                        "com.miui.personalassistant.maml.EditMamlWidgetActivity:" +
                        "com.xiaomi.voiceassistant.mainui.home.FloatActivity:" +
                        "com.android.thememanager.settings.ThemeAndWallpaperHomeEditDialogActivity:" +
                        "com.android.thememanager.settings.SettingsMineWallpaperTabHomeEditDialogActivity:" +
                        "com.android.thememanager.settings.AiWallpaperListHomeEditDialogActivity",
                ":com.android.thememanager.settings.ThemeAndWallpaperHomeEditDialogActivity" +
                        "&com.miui.gallery.picker.PickGalleryActivity:" +
                        "com.miui.gallery.gallerywidget.ui.CustomDispatchActivity" +
                        "&com.miui.gallery.picker.PickFeaturedAlbumActivity:" +
                        "com.miui.gallery.gallerywidget.ui.CustomDispatchActivity&com.miui.gallery.picker.PickGalleryActivity");

        // A second way to mark the page as dockless, from the top activity; either flag alone is
        // enough.
        mWithoutDock = GestureModeApp.calcWithoutDock(runningTaskInfo.topActivity);
    }

    /**
     * isFinishMotionTracker gates only the dock-driven update of the window start point; every
     * other step runs regardless of it.
     */
    public void onTouchEvent(MotionEvent ev, boolean isFinishMotionTracker) {

        // Up is forwarded before the early return below, so the dispatcher sees every release even
        // when no gesture was being tracked.
        if (ev.getAction() == MotionEvent.ACTION_UP && mGlobalGestureDispatcher != null) {
            mGlobalGestureDispatcher.dispatchUp(mUpType);
        }

        // After a failed trigger, or after release, every event except a new down is ignored until
        // the next down resets the flags.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && !mTriggeringGesture && !mStartGesture) {
            Log.d(TAG, "onTouchEvent: return");
            return;
        }

        // Works on a copy so the caller's event is untouched; no branch of the switch returns
        // early, so the copy always reaches recycle at the end.
        MotionEvent event = MotionEvent.obtain(ev);
        // Every event, down included, goes into the tracker; the tracker is created on the first
        // event and dropped on release.
        startVelocityTracker(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Velocity is updated before the position, so triggerGesture and the tail catcher
                // see velocity for this move.
                updateMotionEventVelocity(event);
                mCurrentX = event.getRawX();
                mCurrentY = event.getRawY();
                // triggerGesture can set mStartGesture on this same move, so the move that
                // triggers the gesture also gets its first task position.
                triggerGesture(event);
                // Must run before calculateTaskPosition, because it can move the window start
                // point that the position is measured from.
                handleWindowMoveLocation(isFinishMotionTracker);
                if (mStartGesture) {
                    calculateTaskPosition();
                    updatePivotLoc();
                    if (mGlobalGestureDispatcher != null) {
                        mGlobalGestureDispatcher.dispatchScroll(mCurrentX - mDownX, mCurrentY - mDownY);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // The down coordinates must be stored before initValues, which derives mDelta from
                // mDownX.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mTriggerDownX = mDownX;
                mTriggerDownY = mDownY;
                mDownTime = System.currentTimeMillis();
                initValues();
                // initValues has just cleared the map, so the first finger is always stored under
                // key 0.
                mDownPoints.put(0, new PointF(mDownX, mDownY));
                mWindowMoveStartY = mDownY;
                mWindowMoveStartX = mDownX;
                if (mGlobalGestureDispatcher != null) {
                    mGlobalGestureDispatcher.dispatchDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Later fingers are keyed by action index, which is the index
                // isStartTriggerGesture reads back from move events.
                int pointerIndex = event.getActionIndex();
                float downX = event.getRawX(pointerIndex);
                float downY = event.getRawY(pointerIndex);
                mDownPoints.put(pointerIndex, new PointF(downX, downY));
                // 事件来自触控板时，按需更新触发点
                if (isMotionEventFromTouchPad(event)) {
                    updateTriggerDownIfNeeded(downX, downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Lifting any one finger ends the gesture, the same as a full up or a cancel. The tail
            // catcher stops first so the pivot and tail are frozen for the classification below.
            case MotionEvent.ACTION_POINTER_UP:
                mTriggeringGesture = false;
                mStartGesture = false;
                stopTailCatcher();
                updateMotionEventVelocity(event);
                stopVelocityTracker();

                // Fast up is checked first, then fast down split by horizontal pull, then
                // horizontal pull alone, and 10 is the fallback. Example: the pivot sits 40 px
                // below the tail with a leftward horizontal pull, which gives 6.
                if (isFastPullUp()) {
                    mUpType = 5;
                } else if (isFastPullDown()) {
                    if (isPullLeft()) {
                        mUpType = 6;
                    } else if (isPullRight()) {
                        mUpType = 7;
                    } else {
                        mUpType = 4;
                    }
                } else {
                    if (isPullLeft()) {
                        mUpType = 8;
                    } else if (isPullRight()) {
                        mUpType = 9;
                    } else {
                        mUpType = 10;
                    }
                }
                DockController dockController = getDockController();
                Log.i(TAG, "onTouchEvent: " + MotionEvent.actionToString(event.getActionMasked())
                        + "\nmPivotLocX=" + mPivotLocX + "\tmFollowTailX=" + mFollowTailX + "\tdeltaTailX=" + (mPivotLocX - mFollowTailX)
                        + "\nmPivotLocY=" + mPivotLocY + "\tmFollowTailY=" + mFollowTailY + "\tdeltaTailY=" + (mPivotLocY - mFollowTailY)
                        + "\nmVelocityPxPerMs=" + mVelocityPxPerMs + "\tXY=" + Math.hypot(mVelocityPxPerMs.x, mVelocityPxPerMs.y)
                        + "\nmDownY=" + mDownY + "\tmWindowMoveStartY=" + mWindowMoveStartY + "\tmCurrentY=" + mCurrentY
                        + "\nmDownX=" + mDownX + "\tmWindowMoveStartX=" + mWindowMoveStartX + "\tmCurrentX=" + mCurrentX
                        + "\nisSafeArea=" + isSafeArea()
                        + "\nisSafeArea(mWindowMoveStartY - mCurrentY)=" + (mWindowMoveStartY - mCurrentY)
                        + "\nisSafeArea2(mDownY - mCurrentY)=" + (mDownY - mCurrentY)
                        + "\nisDockNotShowedInApp=" + (dockController != null ? dockController.isDockNotShowedInApp() : "false")
                        + "\nisLeaveSafeArea=" + (dockController != null ? dockController.isLeaveSafeArea() : "false")
                        + "\nmUpType=" + mUpType);
                break;
            default:
                break;
        }
        event.recycle();
    }

    /**
     * Low-level, lite and middle-level devices use the lower start line from
     * getTaskViewStartMoveY; others use the higher limit from getTaskViewCanMoveY. A drift Y at or
     * above the chosen line counts as started.
     */
    public boolean isTaskStartMove(float driftY) {
        boolean isAnimationSpeedOptEnable = DeviceLevelUtils.isLowLevelOrLiteDevice() || DeviceLevelUtils.isMiddleLevelDeviceFromFolme();
        return isAnimationSpeedOptEnable ? driftY <= getTaskViewStartMoveY() : driftY <= getTaskViewCanMoveY();
    }

    // 上滑手势 最高可以从多高的位置开始移动RecentsView
    public int getTaskViewCanMoveY() {
        // With the hotseat moved down, the limit is raised by the hotseat height, its bottom
        // margin and 150 px. With no launcher or no hotseats, the limit is the screen bottom.
        int dockTranslationY = Application.getLauncher() != null && Application.getLauncher().getHotSeats() != null ?
                (int) Application.getLauncher().getHotSeats().getTranslationY() : 0;
        int gapHeight = dockTranslationY > 0 ? DeviceConfig.getHotSeatsHeight() + DeviceConfig.getHotSeatsMarginBottom() + 150 : 0;
        return mScreenHeight - gapHeight;
    }

    // 上滑手势 RecentsView开始移动的位置，位于dock之上
    public int getTaskViewStartMoveY() {
        return mScreenHeight - DeviceConfig.getHotSeatsHeight() - DeviceConfig.getHotSeatsMarginBottom() - Utilities.getDipPixelSize(90);
    }

    private void handleWindowMoveLocation(boolean isFinishMotionTracker) {
        if (!isFinishMotionTracker) {
            return;
        }

        if (isUseDockFollowGesture() && isTouchCountAndHotSeatSupport()) {
            DockController dockController = getDockController();
            if (dockController == null) {
                return;
            }
            float taskViewStartMoveY = getTaskViewStartMoveY();
            // While the finger is below the start line, the start point follows the finger, so no
            // shrink distance builds up. With a start line at 2000, a finger at 2200 moves the
            // start to 2200, and a finger at 1800 pins it at 2000 for 200 px of travel.
            mWindowMoveStartY = Math.max(mCurrentY, taskViewStartMoveY);

            // X comes from the point where the dock left its safe area when there is one,
            // otherwise it tracks the finger.
            if (dockController.isLeaveSafeArea()) {
                mWindowMoveStartX = dockController.getLeaveSafeAreaX();
            } else {
                mWindowMoveStartX = mCurrentX;
            }
        }
    }

    /**
     * Resets all per-gesture state; onTouchEvent calls it on down after storing the down point,
     * and it sets mTriggeringGesture so the following moves are examined.
     */
    public void initValues() {
        mTriggeringGesture = true;
        mStartGesture = false;
        mIsInHoldState = false;
        mIsAppHold = false;
        mIsResetTaskView = false;
        mDownPoints.clear();
        DockController dockController = getDockController();
        mDockAppearancePosition = dockController != null ? dockController.getDockAppearancePosition() : 0;
        // Calls the mode callback without a null check, so setModeCallback must have run before
        // any down.
        isDockNeedFollowGesture = DeviceConfig.isUseNewDock() && mModeCallback.isSupportDockFollowGesture();
        // Local names are swapped against their sources. An orientation of 2 assigns the device
        // real-width value to mScreenHeight, and any other orientation assigns the real-height
        // value there.
        int screenWidth = DeviceConfig.getDeviceRealHeight();
        int screenHeight = DeviceConfig.getDeviceRealWidth();
        // 横屏
        if (getRotation() == 2) {
            mIsVertical = false;
            mScreenHeight = screenHeight;
            mScreenWidth = screenWidth;
        } else {
            mIsVertical = true;
            mScreenHeight = screenWidth;
            mScreenWidth = screenHeight;
        }

        // The initial task rect is the full screen, while the source bounds may instead be the
        // predicted half-split bound from getTaskViewInitRect.
        mTaskViewInitRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
        mSourceStackBounds = getTaskViewInitRect();
        // mDelta makes the pivot start at the screen centre. On a 1080 px wide screen with a down
        // at x 300, mDelta is 240.
        mDelta = mScreenWidth / 2f - mDownX;
        // Tail and pivot start at the same bottom-centre point, so the first tick sees no
        // distance.
        mFollowTailX = mPivotLocX = mScreenWidth / 2;
        mFollowTailY = mPivotLocY = mScreenHeight;

        Log.i(TAG, "initValues: isDockNeedFollowGesture=" + isDockNeedFollowGesture);
    }

    /**
     * Returns the launcher's configuration orientation, 1 portrait and 2 landscape, only when the
     * launcher is resumed and focused; otherwise it maps the helper's horizontal flag to the same
     * 2 or 1 values.
     */
    private int getRotation() {
        Launcher launcher = Application.getLauncher();
        if (launcher != null
                && launcher.hasBeenResumed()
                && launcher.hasWindowFocus()) {
            return launcher.getResources().getConfiguration().orientation;
        }

        // 都不满足则使用DisplayRotation
        int displayRotation = (GestureOperationHelper.isHorizontal() ? 2 : 1);
        Log.d(TAG, "use Rotation : displayRotation = "+displayRotation);
        return displayRotation;
    }

    protected void initAppDragStartDefaultRect(){
        // Split-screen modes start from the current app bounds; normal mode starts from the
        // full-screen init rect.
        if (!SoscSplitScreenController.getInstance().isNormalMode()) {
            mAppDragStartDefaultRect.set(GestureSoscController.getInstance().getAppBounds());
        } else {
            mAppDragStartDefaultRect.set(mTaskViewInitRect);
        }
    }

    public boolean isUseDockFollowGesture() {
        // Needs both the dock-follow flag from initValues and a page that is not marked dockless
        // by setFieldsByRunningTask.
        return isDockNeedFollowGesture && !isWithoutDockPage();
    }

    public boolean isWithoutDockPage() {
        return mWithoutDock || mAppHandleGesture;
    }

    // 有hotSeat且手指数小于3时支持
    public boolean isTouchCountAndHotSeatSupport() {
        // Fewer than three down points, so one- and two-finger gestures qualify.
        return getDockController() != null && mDownPoints.size() < 3;
    }

    private void triggerGesture(MotionEvent event) {
        Log.d(TAG, "mTriggeringGesture = "+mTriggeringGesture);
        if (!mTriggeringGesture) {
            return;
        }
        if (mTriggeringGesture) {
            if (System.currentTimeMillis() - mDownTime > 800) { // 如果800ms内不能形成手势，就认为手势失败了，避免阻塞触摸事件
                // Failure clears both flags, so onTouchEvent drops the remaining moves until the
                // next down.
                notifyTriggerGestureFailed();
                return;
            }
        }

        if (isStartTriggerGesture(event)) {
            // Direction comes from the stored down points and the current move; the trigger point,
            // not the latest finger position, is passed on.
            triggerGesture(mTriggerDownX, mTriggerDownY, event, GestureOperationHelper.getDirection(mDownPoints, event));
        }
    }

    private boolean isStartTriggerGesture(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // 两指按下后的150ms内不触发手势
        if (pointerCount == 2 && System.currentTimeMillis() - mDownTime < 150) {
            return false;
        }
        // A finger that went down or up without being recorded leaves the counts unequal, and the
        // gesture waits.
        if (pointerCount != mDownPoints.size()) {
            Log.d(TAG, "isStartTriggerGesture, pointerCount=" + pointerCount
                    + ", mDownPoints.size=" + mDownPoints.size() + ", return false");
            return false;
        }
        boolean isStartTrigger = true;
        try {
            Iterator<Integer> iterator = mDownPoints.keySet().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    int key = iterator.next();
                    // Keys 0 and 1 must travel more than 10 px and higher keys more than 2 px, and
                    // every finger must pass its own threshold. Two fingers that moved 12 px and 8
                    // px do not trigger.
                    int atLeastCount = key <= 1 ? 10 : 2;
                    PointF downPoint = mDownPoints.get(key);
                    isStartTrigger &= Utilities.calcDistance(event.getRawX(key) - downPoint.x, event.getRawY(key) - downPoint.y) > atLeastCount;
                } else {
                    break;
                }
            }
        } catch (IllegalArgumentException e) {
            // A stored key that the event no longer has as an index is caught here and treated as
            // not started, not as a crash.
            Log.e(TAG, "isStartTriggerGesture, mDownPoints.key=" + mDownPoints.keySet() + ", event.count=" + event.getPointerCount(), e);
            return false;
        }
        return isStartTrigger;
    }

    private void notifyTriggerGestureFailed() {
        Log.d(TAG, "notifyTriggerGestureFailed");
        mTriggeringGesture = false;
        mStartGesture = false;
        if (mTouchCallback != null) {
            mTouchCallback.onTriggerGestureFailed();
        }
    }

    private void triggerGesture(float downX, float downY, MotionEvent event, int swipeDirection) {
        // The trigger flag is cleared first, so one move decides acceptance and no later move
        // re-checks it.
        mTriggeringGesture = false;
        Log.d(TAG, "triggerGesture  x=" + downX + "   y=" + downY + "   pointerNum=" + event.getPointerCount() + "   swipeDirection=" + swipeDirection);
        // The touch callback is asked only when the mode callback refuses. Either one accepting
        // starts the gesture.
        if (mModeCallback.isSupportGestureOperation(downX, downY, event, swipeDirection) ||
                mTouchCallback != null && mTouchCallback.onTriggerGestureConfirm(downX, downY, event, swipeDirection)) {
            mStartGesture = true;
            startGesture();
            if (mTouchCallback != null) {
                mTouchCallback.onTriggerGestureSuccess();
            }
        } else {
            mStartGesture = false;
            if (mTouchCallback != null) {
                mTouchCallback.onTriggerGestureFailed();
            }
        }
    }

    private void startGesture() {
        // Closes windows above the launcher and notifies power management before the tail catcher
        // starts and before the start event is posted.
        Launcher launcher = Application.getLauncher();
        if (launcher != null) {
            // 关闭桌面之上的窗口
            launcher.closeAllOverLauncherWindow("fs_gesture");

            // 通知手势开始
            launcher.notifyPowerKeeperGesture("gesture_start", !mIsKeyboardEventTracker);
        }

        startTailCatcher();

        AsyncTaskExecutorHelper.getEventBus().post(new FsGestureStartEvent());
    }

    public boolean isStartGesture() {
        return mStartGesture;
    }

    public int getUpType(){
        return mUpType;
    }

    /**
     * Positive when the finger has moved right of the down point.
     */
    public float getOffsetX() {
        return mCurrentX - mDownX;
    }

    public boolean isLeftDirection() {
        // True once the finger is more than a third of the screen width right of the down point,
        // which is 360 px on a 1080 px screen.
        return getOffsetX() > mScreenWidth / 3f;
    }

    public boolean isRightDirection() {
        // Mirror of isLeftDirection: the finger must be more than a third of the width left of the
        // down point.
        return getOffsetX() < -(mScreenWidth / 3f);
    }

    private void startVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void stopVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void updateMotionEventVelocity(MotionEvent event) {
        if (mVelocityTracker != null) {
            // Units of 1000 give px per second capped at the platform's maximum fling speed;
            // dividing by 1000 below converts to px per ms.
            mVelocityTracker.computeCurrentVelocity(1000,
                    ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity());
            final int pointerIndex = event.getActionIndex();
            // An index outside the event keeps the previous velocity; only non-move events log
            // this case.
            if (pointerIndex >= 0 && pointerIndex < event.getPointerCount()) {
                final int id = event.getPointerId(pointerIndex);
                final float velocityX = mVelocityTracker.getXVelocity(id);
                final float velocityY = mVelocityTracker.getYVelocity(id);
                mVelocityPxPerMs = new PointF(velocityX / 1000, velocityY / 1000);
            } else {
                if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
                    Log.e(TAG, "updateMotionEventVelocity invalid pointerIndex Event = " + event.getAction());
                }
            }
        }
    }

    private boolean isTaskStackLayoutStyleVertical() {
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        return recentsImpl != null && recentsImpl.isTaskStackViewLayoutStyleVertical();
    }

    private boolean isFastPullUp() {
        // Fast up needs the pivot more than 25 px above the tail, and speed above half the density
        // in px per ms (1.5 at density 3). The vertical velocity must also point up and be more
        // than 0.3 of the horizontal.
        boolean requirement1 = mPivotLocY - mFollowTailY < -25;
        boolean requirement2 = Math.hypot(mVelocityPxPerMs.x, mVelocityPxPerMs.y) > (mContext.getResources().getDisplayMetrics().density / 2);
        boolean requirement3 = mVelocityPxPerMs.y < 0;
        boolean requirement4 = Math.abs(mVelocityPxPerMs.y) > Math.abs(mVelocityPxPerMs.x) * 0.3f;
        return requirement1
                && requirement2
                && requirement3
                && requirement4;
    }

    private boolean isFastPullDown() {
        // Only the pivot-to-tail gap decides this case: the pivot more than 25 px below the tail
        // counts as fast down whatever the velocity.
        return mPivotLocY - mFollowTailY > 25;
    }

    private boolean isPullRight() {
        // Needs the pivot more than 25 px right of the tail, x velocity above half the density,
        // and horizontal motion dominant.
        boolean requirement1 = mPivotLocX - mFollowTailX > 25;
        boolean requirement2 = mVelocityPxPerMs.x > (mContext.getResources().getDisplayMetrics().density / 2);
        boolean requirement3 = isPullHorizontal(1.0f);
        return requirement1
                && requirement2
                && requirement3;
    }

    private boolean isPullHorizontal(float pullPercent) {
        // With a percent of 1.0, vertical speed must be strictly below horizontal speed; 1.2
        // against 1.5 passes.
        return Math.abs(mVelocityPxPerMs.y) < pullPercent * Math.abs(mVelocityPxPerMs.x);
    }

    private boolean isPullLeft() {
        // Mirror of isPullRight: the pivot more than 25 px left of the tail and x velocity below
        // minus half the density.
        boolean requirement1 = mPivotLocX - mFollowTailX < -25;
        boolean requirement2 = mVelocityPxPerMs.x < -(mContext.getResources().getDisplayMetrics().density / 2);
        boolean requirement3 = isPullHorizontal(1.0f);
        return requirement1
                && requirement2
                && requirement3;
    }

    public float getCurrentX() {
        return mCurrentX;
    }

    public int getPointerCount() {
        return mDownPoints.size();
    }

    public float getScreenHeight(){
        return mScreenHeight;
    }

    public float getScreenWidth(){
        return mScreenWidth;
    }

    public Rect getTaskViewInitRect() {
        // In predicted half-split mode the predicted visible bound replaces the full-screen rect.
        if (RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode()) {
            return RecentsSoscController.getInstance().getRecentStateHelp().getPredictRecentsVisibleBound();
        }
        return mTaskViewInitRect;
    }

    public RectF initCurRect(RectF curRectF) {
        // Reuses the caller's rect when one is given, so the caller's object is overwritten and
        // also returned.
        RectF rect = curRectF != null ? curRectF : new RectF();
        if (!SoscSplitScreenController.getInstance().isNormalMode()) {
            rect.set(GestureSoscController.getInstance().getAppBounds());
        } else {
            rect.set(mTaskViewInitRect);
        }
        return rect;
    }

    public float getPer() {
        return mPer;
    }

    public float getCurTaskRadius() {
        return mCurTaskRadius;
    }

    float getCurrentWindowRadius(RectF curRectF, Launcher launcher) {
        // Without a launcher the radius is left unscaled.
        if (launcher == null) {
            return getCurTaskRadius();
        }
        // Scales the radius by the current width over the source width: a radius of 40 with a
        // source width of 1080 and a current width of 540 gives 20.
        return getCurTaskRadius() * curRectF.width() / getSourceStackBounds().width();
    }

    public float[] getCurTaskCornerRadii() {
        if (mCurTaskCornerRadii == null) {
            mCurTaskCornerRadii = new WindowCornerRadiusUtil().getCornerRadii(5).convertToAnimCornerRadii();
        }
        return mCurTaskCornerRadii;
    }

    float[] getCurrentWindowRadii(RectF curRectF, Launcher launcher) {
        // Fills in the default radii when the mode callback has not supplied any.
        mCurTaskCornerRadii = mCurTaskCornerRadii != null ? mCurTaskCornerRadii : new WindowCornerRadiusUtil().getCornerRadii(5).convertToAnimCornerRadii();
        if (launcher == null) {
            return mCurTaskCornerRadii;
        }
        float[] radii = new float[mCurTaskCornerRadii.length];
        for (int i = 0; i < mCurTaskCornerRadii.length; i++) {
            // Each radius is scaled by the current width over the source width into a new array, so
            // the cached radii stay unscaled and repeated calls do not compound.
            radii[i] = mCurTaskCornerRadii[i] * curRectF.width() / getSourceStackBounds().width();
        }
        return radii;
    }

    public float getCurTaskFullscreenProgress() {
        return mCurTaskFullscreenProgress;
    }

    public float getHorizontalGap() {
        return mHorizontalGap;
    }

    /**
     * Height is width times the ratio rather than the stored height, so both always agree with the
     * last calculateTaskPosition.
     */
    public RectF getCurRect() {
        return new RectF(mCurTaskX, mCurTaskY,
                mCurTaskX + mCurTaskWidth, mCurTaskY + mCurTaskWidth * mCurTaskRatio);
    }

    public void setIsKeyboardEventTracker(boolean isKeyboardEventTracker) {
        mIsKeyboardEventTracker = isKeyboardEventTracker;
    }

    public boolean isKeyboardEventTracker() {
        return mIsKeyboardEventTracker;
    }

    public RectF saveKeyboardSwitchTaskRectWhenStart() {
        // Full-screen rect from the current screen size, kept for later reads through the getter.
        mKeyboardSwitchTaskRectWhenStart = new RectF(0, 0, getScreenWidth(), getScreenHeight());
        return mKeyboardSwitchTaskRectWhenStart;
    }

    public RectF getKeyboardSwitchTaskRectWhenStart() {
        return mKeyboardSwitchTaskRectWhenStart;
    }

    private float getVisibleScreenWidth() {
            // Predicted half split uses the predicted visible bound; otherwise it is the gesture's
            // screen width.
            return RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode() ?
                    RecentsSoscController.getInstance().getRecentStateHelp().getPredictRecentsVisibleBound().width() : mScreenWidth;
    }

    private float getVisibleScreenHeight() {
        return RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode() ?
                RecentsSoscController.getInstance().getRecentStateHelp().getPredictRecentsVisibleBound().height() : mScreenHeight;
    }

    public float calculateTaskViewXHome(float visibleScreenWidth) {
        // 屏幕中点与当前任务中点取较大者，再向右偏移200像素
        mTaskViewXHome = Math.max(visibleScreenWidth / 2, mCurTaskX + mCurTaskWidth / 2)
                - mCurTaskWidth / 2 + 200;
        return mTaskViewXHome;
    }

    public RectF getCurRectHomeMode() {
        float visibleScreenWidth = getVisibleScreenWidth();
        float visibleScreenHeight = getVisibleScreenHeight();
        // Width is capped at 80% of the visible width, and the height keeps the visible aspect
        // ratio. A zero width falls back to a square to avoid dividing by zero.
        float curTaskWidth = Math.min(mCurTaskWidth, visibleScreenWidth * 0.8f);
        float curTaskHeight = visibleScreenWidth == 0 ? curTaskWidth : curTaskWidth * visibleScreenHeight / visibleScreenWidth;
        float mCurTaskY = this.mCurTaskY;
        float per = mPer;
        // The centre slides from the middle of the visible height toward the task's centre as mPer
        // goes from 0 to 1, clamped to that range.
        float curTaskCenterY = getPercentsValue(per, visibleScreenHeight / 2, mCurTaskY + curTaskHeight / 2);
        RectF rectF = new RectF();
        rectF.left = calculateTaskViewXHome(visibleScreenWidth);
        rectF.right = rectF.left + curTaskWidth;
        rectF.top = curTaskCenterY - curTaskHeight / 2;
        rectF.bottom = curTaskCenterY + curTaskHeight / 2;
        return rectF;
    }

    protected void calculateTaskPosition() {
        TaskStackLayoutAlgorithm taskStackLayoutAlgorithm = getTaskStackLayoutAlgorithm();
        // Leaves every value unchanged when recents is not loaded or the start point is negative.
        if (taskStackLayoutAlgorithm == null || mWindowMoveStartY < 0) {
            return;
        }
        // Progress comes from the vertical drag since the window start point; the width, ratio, Y
        // and X below all depend on it.
        mPer = taskStackLayoutAlgorithm.calculatePer(mCurrentY - mWindowMoveStartY, mScreenHeight);
        mCurTaskWidth = taskStackLayoutAlgorithm.calculateTaskWidthNew(getSourceStackBounds().width(), mPer);
        // Uses the source aspect ratio, with 1 for empty bounds, so an empty rect cannot divide by
        // a zero width.
        mCurTaskRatio = taskStackLayoutAlgorithm.calculateTaskRatio(getSourceStackBounds().isEmpty() ? 1 : (float) getSourceStackBounds().height() / (float) getSourceStackBounds().width(), (float) mScreenHeight / (float) mScreenWidth, mPer, mIsVertical);
        mCurTaskHeight = mCurTaskWidth * mCurTaskRatio;
        mCurTaskY = taskStackLayoutAlgorithm.calculateTaskY(mWindowMoveStartY, mCurrentY, getSourceStackBounds().height(), mCurTaskHeight, mPer);
        mCurTaskX = taskStackLayoutAlgorithm.calculateTaskX(mWindowMoveStartX, mCurrentX, getSourceStackBounds(), mCurTaskWidth);
        int homeRotation = getHomeRotation();
        // When the launcher display orientation and the default display rotation differ,
        // horizontal finger travel moves the task along Y and X stays pinned at its start value.
        // The sign depends on which of the four rotation pairs applies.
        if (DeviceConfig.isRotatable()) {
            if (isPortraitDisplay() && homeRotation == Surface.ROTATION_90) {
                mCurTaskY = mCurTaskY + (mCurrentX - mWindowMoveStartX);
                mCurTaskX = taskStackLayoutAlgorithm.calculateTaskX(mWindowMoveStartX, mWindowMoveStartX, getSourceStackBounds(), mCurTaskWidth);
            } else if (isPortraitDisplay() && homeRotation == Surface.ROTATION_270) {
                mCurTaskY = mCurTaskY - (mCurrentX - mWindowMoveStartX);
                mCurTaskX = taskStackLayoutAlgorithm.calculateTaskX(mWindowMoveStartX, mWindowMoveStartX, getSourceStackBounds(), mCurTaskWidth);
            } else if (isLandscapeDisplay() && homeRotation == Surface.ROTATION_0) {
                mCurTaskY = mCurTaskY - (mCurrentX - mWindowMoveStartX);
                mCurTaskX = taskStackLayoutAlgorithm.calculateTaskX(mWindowMoveStartX, mWindowMoveStartX, getSourceStackBounds(), mCurTaskWidth);
            } else if (isLandscapeDisplay() && homeRotation == Surface.ROTATION_180) {
                mCurTaskY = mCurTaskY + (mCurrentX - mWindowMoveStartX);
                mCurTaskX = taskStackLayoutAlgorithm.calculateTaskX(mWindowMoveStartX, mWindowMoveStartX, getSourceStackBounds(), mCurTaskWidth);
            }
        }
        // Radii come from the mode callback on each move and replace any default set by the
        // getters.
        mCurTaskRadius = mModeCallback.getTaskRadius();
        mCurTaskCornerRadii = mModeCallback.getTaskRadii();
        // Reaches 1 at half progress: mPer 0.25 gives 0.5 and anything from 0.5 up gives 1.
        mCurTaskFullscreenProgress = getPercentsValue(mPer * 2f, 0, 1);
        Log.d(TAG, "calculateTaskPosition    mPer=" + mPer + "   mCurTaskWidth=" + mCurTaskWidth + "   mCurTaskX=" + mCurTaskX
                + "   mCurTaskY=" + mCurTaskY + "   mTaskViewInitRect=" + mTaskViewInitRect);
    }

    public int getHomeRotation() {
        return mWindowManager.getDefaultDisplay().getRotation();
    }

    public boolean isPortraitDisplay() {
        // With no launcher this defaults to portrait, and isLandscapeDisplay defaults to false, so
        // the rotation branch treats an absent launcher as portrait.
        Launcher launcher = Application.getLauncher();
        if (launcher != null) {
            int currentRotation = launcher.getCurrentDisplayRotation();
            return currentRotation == Surface.ROTATION_0 || currentRotation == Surface.ROTATION_180;
        }
        return true;
    }

    public boolean isLandscapeDisplay() {
        Launcher launcher = Application.getLauncher();
        if (launcher != null) {
            int currentRotation = launcher.getCurrentDisplayRotation();
            return currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270;
        }
        return false;
    }

    public float calculateDamping() {
        // Inside the safe area the spring is nearly critically damped (0.99); outside it is
        // bouncier (0.86).
        return isSafeArea() ? 0.99f : 0.86f;
    }

    public float calculateResponse() {
        // Response grows as the finger rises past the safe area. With a start at 2400 and a safe
        // height of 100 the divisor is 2300, and a finger at 1150 gives 0.5 and a response of
        // 0.225.
        float y = Math.max(0, Math.min(1, 1 - mCurrentY / (mWindowMoveStartY - sSafeAreaHeight)));
        return 0.05f + 0.35f * y;
    }

    public void updatePivotLoc() {
        // Equals the screen centre plus half the horizontal travel: width 1080, down 300 and
        // current 500 give 540 + 100 = 640.
        mPivotLocX = (int) (mDelta + (mCurrentX + mDownX) / 2);
        // The curve value is 1 − (y/H)³. On a 2400 px screen a finger at 1200 gives 0.875, so the
        // pivot Y is 2400 − 388 = 2011 after truncation.
        mPivotLocY = (int) (mScreenHeight - (444 * linearToCubic(mCurrentY, mScreenHeight, 0, 3)));
        // 离开安全区时发送状态广播
        boolean isSafeArea = isSafeArea();
        // Sends the broadcast only on the change from inside to outside; every change still
        // updates the stored value.
        if (mIsSafeArea != isSafeArea) {
            if (mIsSafeArea && !isSafeArea) {
                StateBroadcastUtils.sendStateBroadcast(mContext, "crossSafeArea", "gesture");
            }
            mIsSafeArea = isSafeArea;
        }
    }

    public void changeAlphaScaleForFsGesture(final float alpha, final float scale){
        // Posted to the main thread because it changes launcher views; it is dropped silently if
        // the launcher is gone by then.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().post(() -> {
            Launcher launcher = Application.getLauncher();
            if (launcher != null) {
                launcher.changeShortcutMenuLayerAlphaScale(alpha,scale,0,0,false);
            }
        });
    }

    public void startTailCatcher() {
        // Without a mode callback that supports hold, no handler is created and the tail never
        // moves, so both stay at the bottom centre from initValues.
        if (mModeCallback != null && mModeCallback.isSupportChangeToHoldState()) {
            mTailCatcherHandler = new Handler(TouchInteractionService.GESTURE_EXECUTOR.getHandler().getLooper());
            Log.d(TAG, "startTailCatcher");
            mTailCatcherHandler.post(mTailCatcherTask);
        }
    }

    public void stopTailCatcher() {
        Log.d(TAG, "stopTailCatcher");
        // Removes every pending callback of the handler, including the next tail-catcher tick.
        if (mTailCatcherHandler != null) {
            mTailCatcherHandler.removeCallbacksAndMessages(null);
        }
    }

    public void finalization() {
        stopTailCatcher();
    }

    public void finalization(String name) {
        Log.d(TAG, "===>>>finalization executed from: " + name);
        finalization();
    }

    public boolean isInHoldState() {
        return mIsInHoldState;
    }

    public boolean isTailCatcherHold() {
        float speedPxPerMs = (float) Math.hypot(mVelocityPxPerMs.x, mVelocityPxPerMs.y);
        // Hold needs the finger outside the safe area, the tail within 25 px of the pivot, and a
        // speed below the density in px per ms (3 at density 3).
        return !isSafeArea() && mFollowTailDistance < 25 && speedPxPerMs < mContext.getResources().getDisplayMetrics().density;
    }

    public boolean isSlideLeft() {
        // Horizontal speed must be more than twice the vertical, and the finger more than 60 px
        // left of the window start point.
        return Math.abs(mVelocityPxPerMs.x) > Math.abs(mVelocityPxPerMs.y) * 2 && mCurrentX - mWindowMoveStartX < -60;
    }

    public boolean isSlideRight() {
        return Math.abs(mVelocityPxPerMs.x) > Math.abs(mVelocityPxPerMs.y) * 2 && mCurrentX - mWindowMoveStartX > 60;
    }

    public boolean isSlideBack() {
        // True while the finger is still within the slide-back height (75 or 200 px) of the window
        // start point and less than 30 px to its right.
        return mCurrentY > mWindowMoveStartY - sSafeAreaHeightSlideBack && mCurrentX - mWindowMoveStartX < 30;
    }

    public boolean isSlideBackByRecent() {
        return mCurrentY > mWindowMoveStartY - sSafeAreaHeightSlideBack;
    }

    public boolean isSafeArea() {
        int safeAreaHeight = sSafeAreaHeight;
        DockController dockController = getDockController();
        // With dock following, the base height comes from the pad-with-dock setting. It is
        // extended by the dock's leave offset when the dock has left its safe area, otherwise by
        // the dock's appearance position.
        if (dockController != null && isUseDockFollowGesture() && isTouchCountAndHotSeatSupport()) {
            safeAreaHeight = DeviceConfig.getGestureSafeAreaHeightForPadWidthDock(mIsVertical);
            if (dockController.isLeaveSafeArea()) {
                safeAreaHeight += dockController.getLeaveSafeAreaOffsetY();
            } else {
                // 已拿到DockAppearancePosition时继续使用该值
                if (mDockAppearancePosition == 0) {
                    // The first nonzero position is kept for the rest of the gesture, so later
                    // dock changes do not move the boundary.
                    mDockAppearancePosition = dockController.getDockAppearancePosition();
                }
                safeAreaHeight += mDockAppearancePosition;
            }
            // Compares upward travel from the down point: a safe height of 300 and 250 px of
            // travel count as inside.
            return mDownY - mCurrentY < safeAreaHeight;
        }
        return mDownY - mCurrentY < safeAreaHeight;
    }

    public boolean canPerformQuickSwitch() {
        // With the gesture line shown it reuses the safe-area test; otherwise travel from the
        // window start must stay below twice the base safe height.
        if (DeviceConfig.isShowGestureLine()) {
            return isSafeArea();
        }
        return mWindowMoveStartY - mCurrentY < (2 * sSafeAreaHeight);
    }

    public boolean isOverDistanceThread() {
        // True once the finger is more than 200 px right of the window start point.
        return mCurrentX - mWindowMoveStartX > 200;
    }

    private float getPercentsValue(float per, float initNum, float endNum) {
        // Linear blend clamped to the ends: per 0.5 between 10 and 30 gives 20, and per 1.5 gives
        // 30.
        return initNum + (endNum - initNum) * Math.min(1, Math.max(0, per));
    }

    public void modifyTransformVisible(ArrayList<TaskViewTransform> tmpTransforms, int offset, int runningTaskPosition) {
        Launcher launcher = Application.getLauncher();
        // With recents loaded, visibility for each index comes from the stack algorithm at the
        // running task's scroll position and overwrites each entry.
        if (launcher != null && isRecentsLoaded()) {
            TaskStackView taskStackView = launcher.getRecentsView().getTaskStackView();
            float transform = taskStackView.getScrollForTaskView(runningTaskPosition);
            TaskViewTransform modifyTransform = new TaskViewTransform();
            for (int i = 0; i < tmpTransforms.size(); i++) {
                TaskViewTransform task = tmpTransforms.get(i);
                taskStackView.getStackAlgorithm().getTaskViewTransform(i, transform, modifyTransform);
                task.visible = modifyTransform.visible;
            }
        } else {
            for (int i = 0; i < tmpTransforms.size(); i++) {
                TaskViewTransform task = tmpTransforms.get(i);
                if (!task.visible) {
                    // Without recents, entries are only switched on: a running position of 5 with
                    // an offset of 1 makes indexes 4 to 6 visible and leaves the rest as they
                    // were.
                    task.visible = i >= runningTaskPosition - offset && i <= runningTaskPosition + offset;
                }
            }
        }
    }

    private float linearToCubic(float value, float min, float max, float column) {
        if (max == min) {
            return 1;
        }
        // Eases out with power column. Equal min and max return 1 to avoid dividing by zero, a
        // zero column gives 0, and the result is clamped to 0–1.
        float v = column != 0 ? (float) (1 - Math.pow(1 - (value - min) / (max - min), column)) : 0;
        return Math.max(0, Math.min(v, 1));
    }

    private TaskStackLayoutAlgorithm getTaskStackLayoutAlgorithm() {
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        // Null when there is no recents implementation or no layout style, which makes
        // calculateTaskPosition skip.
        if (recentsImpl != null && recentsImpl.getTaskStackViewLayoutStyle() != null) {
            return recentsImpl.getTaskStackViewLayoutStyle().mTaskStackLayoutAlgorithm;
        }
        return null;
    }

    private int[] getCurrentTaskViewRadii(TaskView taskView){
        int[] radii = new int[2];
        // Entries 0 and 2 of the current radii are scaled by the view width over the init rect
        // width and truncated: 60 × 540 / 1080 gives 30.
        radii[0] = (int) (getCurTaskCornerRadii()[0] * taskView.getWidth() / getTaskViewInitRect().width());
        radii[1] = (int) (getCurTaskCornerRadii()[2] * taskView.getWidth() / getTaskViewInitRect().width());
        return radii;
    }

    public void setSourceStackBounds(Rect rect) {
        // Copies the rect and recomputes positions at once, so later changes to the caller's rect
        // do not move the task.
        mSourceStackBounds = new Rect(rect);
        calculateTaskPosition();
    }

    public Rect getSourceStackBounds() {
        // Falls back to the full-screen init rect and logs when the bounds were never set.
        if (mSourceStackBounds != null) {
            return mSourceStackBounds;
        }
        Log.e(TAG, "getSourceStackBounds: mSourceStackBounds is null");
        return mTaskViewInitRect;
    }

    //也用来复位所有的TaskView
    public void resetTaskView(boolean isNeedFastBlur, int startIndex) {
        // Runs on the main thread and does nothing without loaded recents. It leaves
        // mIsResetTaskView set, so later layout requests are ignored until the next down.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            Launcher launcher = Application.getLauncher();
            if (launcher != null && isRecentsLoaded()) {

                AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsZoomEvent());

                launcher.getRecentsContainer().enterRecentsOfFsGesture();
                DeviceLevelUtils.showStatusBar(launcher, false, 800L);
                if (isNeedFastBlur) {
                    BlurUtils.fastBlurWhenGestureResetTaskView(launcher, true);
                }
                int taskViewCount = launcher.getRecentsView().getTaskStackView().getTaskViews().size();
                int[] curCornerRadii = WindowCornerRadiusUtil.getTaskViewCornerRadii();
                for (int i = 0; i < taskViewCount; i++) {
                    int stackIndex = launcher.getRecentsView().getTaskStackView().getStackIndexFromTaskViewIndex(i);
                    TaskView taskView = (TaskView) launcher.getRecentsView().getTaskStackView().getTaskViews().get(i);
                    int curCenterOffset = stackIndex - startIndex;
                    // Views nearer startIndex get a higher Z so they draw on top while springing
                    // back; endRunnable sets Z back to 0.
                    taskView.setTranslationZ(taskViewCount - Math.abs(curCenterOffset));
                    float startFullscreenProgress = taskView.getFullscreenProgress();
                    int[] startCornerRadii = getCurrentTaskViewRadii(taskView);
                    float startTaskRatio = taskView.getThumbnailView().getTaskRatio();
                    // Over 200 ms, fullscreen progress goes to 0, both thumbnails' radii blend
                    // toward the shared task-view radii, and the task ratio goes to 1.
                    ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float percent = animation.getAnimatedFraction();
                            float endProgress = 0f;
                            taskView.setFullscreenProgress(startFullscreenProgress + (endProgress - startFullscreenProgress) * percent);
                            taskView.getThumbnailView().setCornerRadii(getThumbnailCurRadii(curCornerRadii, startCornerRadii, percent));
                            taskView.getSecondThumbnailView().setCornerRadii(getThumbnailCurRadii(curCornerRadii, startCornerRadii, percent));
                            float endTaskRatio = 1.0f;
                            taskView.getThumbnailView().setTaskRatio(startTaskRatio + (endTaskRatio - startTaskRatio) * percent);
                        }
                    };
                    taskView.animate().setDuration(200).setUpdateListener(animatorUpdateListener).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clearing the listeners matters because the view's property animator
                            // is shared and would otherwise keep running this update on later
                            // animations.
                            taskView.animate().setUpdateListener(null);
                            taskView.animate().setListener(null);
                        }
                    }).start();
                    // Grows by 0.024 per step from the centre and stops growing after four steps:
                    // an offset of 2 gives 0.323, and any offset of 4 or more gives 0.371.
                    float stiffness = 0.275f + 0.024f * Math.min(4, Math.abs(curCenterOffset));
                    // 动画期间忽略位置关系，执行完恢复原值
                    taskView.setIgnoreTranslationWhenFindTouchView(true);
                    // Restores the Z order and touch lookup once the spring ends.
                    Runnable endRunnable = () -> {
                        taskView.setTranslationZ(0);
                        taskView.setIgnoreTranslationWhenFindTouchView(false);
                    };
                    SpringAnimationUtils.getInstance().startTaskViewSpringAnim(taskView, i, 1, 1, 1, 0, 0, 0.9f, stiffness, endRunnable);
                    resetTaskViewThumbnail(taskView);
                }
                mIsResetTaskView = true;
            }
        });
    }

    public int[] getThumbnailCurRadii(int[] end, int[] start, float fraction) {
        int[] radii = new int[2];
        // Linear blend per corner, truncated: start 10, end 30 and fraction 0.5 give 20.
        radii[0] = (int) (start[0] + (end[0] - start[0]) * fraction);
        radii[1] = (int) (start[1] + (end[1] - start[1]) * fraction);
        return radii;
    }

    private void resetTaskViewThumbnail(TaskView taskView) {
        // Undoes any horizontal thumbnail stretch that the single-app layout may have applied.
        taskView.getThumbnailView().setScaleX(1);
        taskView.getSecondThumbnailView().setScaleX(1);
    }

    public TaskViewParams getInitParams() {
        // Snapshot of the current state; clearPairCount matters because the single-app layout
        // increments the pair counters as it goes.
        return new TaskViewParams()
                .setRectF(new RectF(getTaskViewInitRect()))
                .setReferenceIndex(getRunningTaskIndex())
                .setGap(getHorizontalGap())
                .setUseAnim(true)
                .setDamping(calculateDamping())
                .setResponse(calculateResponse())
                .setIgnoreQuickSwitchingTask(false)
                .setForceUpdate(false)
                .setEndRunnable(null)
                .clearPairCount();
    }

    public void updateTaskViewNew(TaskViewParams taskViewParams) {
        updateTaskViewNew(taskViewParams, false);
    }

    public void updateTaskViewNew(TaskViewParams taskViewParams, boolean isSplitScreenController) {
        Log.v("mmz_tag", "updateTaskViewNew 2");
        // All layout runs on the main thread, so the params object is read there, after this
        // method returns.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            Launcher launcher = Application.getLauncher();
            // Every skip path still runs the end runnable, so callers waiting on it are not left
            // hanging.
            if (launcher == null || !isRecentsLoaded() || mIsResetTaskView || isInvalidRectF(taskViewParams.rectF)
                    || (!taskViewParams.forceUpdate && mModeCallback.isForbidUpdateTaskView())) {
                if (taskViewParams.endRunnable != null) {
                    taskViewParams.endRunnable.run();
                }
                Log.w(TAG, "updateTaskViewNew error: rectF=" + taskViewParams.rectF);
                return;
            }
            int taskViewCount = launcher.getRecentsView().getTaskStackView().getTaskViews().size();
            // Stack index of the last task view; with views in stack order, the two loops cover
            // the indexes from startIndex − count + 1 up to startIndex.
            int startIndex = launcher.getRecentsView().getTaskStackView().getStackIndexFromTaskViewIndex(taskViewCount - 1);
            // True only when there is an end runnable; the first view actually laid out keeps it,
            // and every later view gets none.
            BooleanValue isUseAnim = new BooleanValue(taskViewParams.endRunnable != null);
            ArrayList<Task> stackTasks = launcher.getRecentsView().getTaskStackView().getStack().getStackTasks();
            callUpdateTaskViewMethods(launcher, taskViewParams, stackTasks, taskViewParams.referenceIndex, isSplitScreenController, isUseAnim);
            // The reference view is laid out first, then the indexes below it in descending order,
            // then those above it. The single-app layout's pair counting relies on this order.
            for (int i = taskViewParams.referenceIndex - 1; i > startIndex - taskViewCount; i--) {
                callUpdateTaskViewMethods(launcher, taskViewParams, stackTasks, i, isSplitScreenController, isUseAnim);
            }
            for (int i = taskViewParams.referenceIndex + 1; i <= startIndex; i++) {
                callUpdateTaskViewMethods(launcher, taskViewParams, stackTasks, i, isSplitScreenController, isUseAnim);
            }
        });
    }

    void callUpdateTaskViewMethods(Launcher launcher, TaskViewParams taskViewParams,
                                   List<Task> stackTasks, int index, boolean isSingleApp,
                                   BooleanValue isUseAnim) {
        int taskId = launcher.getRecentsView().getTaskStackView().getTaskIdFromStackIndex(index);
        TaskView taskView = launcher.getRecentsView().getTaskStackView().getTaskViewFromTaskId(taskId);
        // Indexes with no view return before the animation flag flips, so the end runnable moves
        // on to the next view that exists.
        if (taskView == null) {
            return;
        }
        taskView.getTask();
        if (taskViewParams.ignoreQuickSwitchingTask && index == mQuickSwitchTaskIndex) {
            return;
        }
        // Hidden tasks between this index and the reference are skipped when counting slots.
        int gapCountBetweenA_B = getHideTaskCountBetweenA_B(stackTasks, index, taskViewParams.referenceIndex);
        if (isUseAnim.getValue()) {
            isUseAnim.setValue(false);
        } else {
            // Clears the end runnable on the shared params, so the object is changed for every
            // later call in this pass.
            taskViewParams.endRunnable = null;
        }
        if (isSingleApp) {
            updateTaskViewTouchSingleApp(taskView, index, 1f, taskViewParams, gapCountBetweenA_B);
        } else {
            updateTaskView(taskView, index, 1f, taskViewParams, gapCountBetweenA_B);
        }
    }

    public int getHideTaskCountBetweenA_B(List<Task> stackTasks, int a, int b) {
        int hideCount = 0;
        // Counts hidden tasks strictly between a and b in either order. a = 1 and b = 5 checks 2,
        // 3 and 4, and equal or out-of-range indexes give 0.
        if (stackTasks != null && a < stackTasks.size()
                && b < stackTasks.size() && a != b) {
            if (a < b) {
                for (int i = a + 1; i < b; i++) {
                    Task task = stackTasks.get(i);
                    if (task != null && task.isNeedHide()){
                        hideCount++;
                    }
                }
            } else if (a > b) {
                for (int i = b + 1; i < a; i++) {
                    Task task = stackTasks.get(i);
                    if (task != null && task.isNeedHide()){
                        hideCount++;
                    }
                }
            }
        }
        return hideCount;
    }

    public void updateTaskView(TaskView taskView, int index, float targetAlpha, TaskViewParams taskViewParams, int gapCountBetweenA_B) {
        Launcher launcher = Application.getLauncher();
        // Copies the rect so the layout never changes the params' rect.
        RectF rectF = new RectF(taskViewParams.rectF);
        float recentsTaskViewHeaderHeight = launcher.getRecentsView().getTaskStackView().getStackAlgorithm().getRecentsTaskViewHeaderHeight();
        taskView.getThumbnailView().setCornerRadii(getCurrentTaskViewRadii(taskView));
        taskView.getSecondThumbnailView().setCornerRadii(getCurrentTaskViewRadii(taskView));
        taskView.setFullscreenProgress(1.0f - mCurTaskFullscreenProgress);
        float curTaskWidth = rectF.width();
        float targetScale, targetRatio, targetX, targetY;
        // A view not yet measured, or a NaN width, gets the identity transform instead of dividing
        // by zero.
        if (taskView.getWidth() == 0 || taskView.getHeight() == 0 || Float.isNaN(curTaskWidth)) {
            targetX = 0;
            targetY = 0;
            targetScale = 1;
        } else {
            targetScale = curTaskWidth / taskView.getWidth();
            RectF curTaskRect = new RectF(rectF);
            Rect insets = taskView.getThumbnailView().getInsets();
            // Height of the task area for this width, leaving out the header.
            targetRatio = curTaskRect.width() * (taskView.getHeight() - recentsTaskViewHeaderHeight) / taskView.getWidth();
            curTaskRect.bottom = curTaskRect.top + targetRatio;
            // As named here, curTaskCenterX holds the slot width and curTaskCenterY the rect's
            // horizontal centre.
            float curTaskCenterX = curTaskRect.width();
            float curTaskCenterY = curTaskRect.centerX();
            // Views more than one slot away skip hidden tasks. Centre 540, width 400, gap 35, two
            // slots above the reference with one hidden task gives 540 − 435 = 105.
            if (Math.abs(index - taskViewParams.referenceIndex) > 1) {
                if (index > taskViewParams.referenceIndex) {
                    curTaskCenterY = curTaskCenterY - (curTaskCenterX + taskViewParams.gap) * (index - taskViewParams.referenceIndex - gapCountBetweenA_B);
                } else {
                    curTaskCenterY = curTaskCenterY - (curTaskCenterX + taskViewParams.gap) * (index - taskViewParams.referenceIndex + gapCountBetweenA_B);
                }
            } else {
                curTaskCenterY = curTaskCenterY - (curTaskCenterX + taskViewParams.gap) * (index - taskViewParams.referenceIndex);
            }
            // Translation is relative to the view's own layout centre and clamped at 100000 px.
            targetX = curTaskCenterY - (taskView.getLeft() + taskView.getRight()) / 2f;
            if (targetX > 100000) {
                targetX = 100000;
            }
            float scaleScreenTop = 1.0f * mScreenWidth / taskView.getWidth();
            float topMargin = 0;
            float topMarginMax = 0;
            boolean isVertical = isTaskStackLayoutStyleVertical();
            // Vertical style blends from the screen-based top toward the rect centre by mPer and
            // adds 25 px plus 50 px per slot of distance. Other styles add 300·mPer³, which is
            // 37.5 at a progress of 0.5.
            if (isVertical) {
                float scollTopMax = (mScreenHeight - insets.bottom * scaleScreenTop) / 2;
                float scollTopMin = curTaskRect.centerY();
                topMargin = getPercentsValue(mPer, scollTopMax, scollTopMin);
                topMarginMax = getPercentsValue(mPer, 0, Math.abs(index - taskViewParams.referenceIndex) * 50 + 25);
            } else {
                float scollTopMin = curTaskRect.centerY();
                topMargin = scollTopMin;
                topMarginMax = mPer * (300 * mPer * mPer);
            }
            targetY = topMargin - recentsTaskViewHeaderHeight * targetScale / 2 - (taskView.getTop() + taskView.getBottom()) / 2f + topMarginMax;
            if (targetY > 100000) {
                targetY = 100000;
            }
        }
        // Both axes use the width scale, so this layout always scales uniformly.
        targetRatio = targetScale;
        resetTaskViewThumbnail(taskView);
        if (taskViewParams.useAnim) {
            float response = taskViewParams.response + 0.05f * Math.min(4, Math.abs(index - targetRatio));
            SpringAnimationUtils.getInstance().startTaskViewSpringAnim(taskView, index, taskView.isNeedHide() ? 0 : targetAlpha,
                    targetRatio, targetRatio, targetX, targetY,
                    taskViewParams.damping, response,
                    taskViewParams.endRunnable);
        } else {
            // Without animation, running springs are cancelled first so they cannot overwrite the
            // values set directly, and the end runnable runs at once.
            SpringAnimationUtils.getInstance().cancelAllSpringAnimation(taskView.getSpringAnimationImpl());
            taskView.setTranslationX(targetX);
            taskView.setTranslationY(targetY);
            taskView.setPivotX(taskView.getWidth() / 2f);
            taskView.setPivotY(taskView.getHeight() / 2f);
            taskView.setScaleX(targetRatio);
            taskView.setScaleY(targetRatio);
            taskView.setAlpha(!taskView.isNeedHide() ? targetAlpha : 0);
            if (taskViewParams.endRunnable != null) {
                taskViewParams.endRunnable.run();
            }
        }
    }

    /**
     * Single-app layout. X and Y scale separately to fit the rect, and pair tasks shift their
     * neighbours by half-slots tracked in the params' pair counters.
     */
    private void updateTaskViewTouchSingleApp(TaskView taskView, int index, float targetAlpha, TaskViewParams taskViewParams, int gapCountBetweenA_B) {
        Launcher launcher = Application.getLauncher();
        RectF rectF = new RectF(taskViewParams.rectF);
        float recentsTaskViewHeaderHeight = launcher.getRecentsView().getTaskStackView().getStackAlgorithm().getRecentsTaskViewHeaderHeight();

        TaskViewThumbnail taskViewThumbnail = taskView.getThumbnailView();
        TaskViewThumbnail secondTaskViewThumbnail = taskView.getSecondThumbnailView();
        taskViewThumbnail.setCornerRadii(getCurrentTaskViewRadii(taskView));
        if (secondTaskViewThumbnail != null) {
            secondTaskViewThumbnail.setCornerRadii(getCurrentTaskViewRadii(taskView));
        }
        taskView.setFullscreenProgress(1.0f - mCurTaskFullscreenProgress);

        float targetScale, targetRatio, targetThumbnailScale, targetX, targetY;
        float curTaskWidth;
        if (taskView.getWidth() > 0 && taskView.getHeight() > 0) {
            targetThumbnailScale = rectF.width() / taskView.getWidth();
            targetRatio = rectF.height() / (taskView.getHeight() - recentsTaskViewHeaderHeight);
            // A pair task spans two thumbnail widths plus one gap: a thumbnail scale of 0.4, a gap
            // of 35 and a width of 1000 give 0.835.
            targetScale = targetThumbnailScale * 2 + taskViewParams.gap / taskView.getWidth();
            RectF curTaskRect = new RectF(rectF);
            Rect insets = taskView.getThumbnailView().getInsets();
            curTaskWidth = curTaskRect.width();
            float curTaskCenterY = curTaskRect.centerX();
            float gapCountBetweenRunningTaskAndThisTask = 0;
            // Above the reference, each pair task other than the running one adds to the left
            // count and sits half a slot inside it; single tasks shift by the whole count.
            if (index - taskViewParams.referenceIndex > 0) {
                if (taskView.getTask().hasMultipleTasks() && index != mRunningTaskIndex) {
                    taskViewParams.increasePairCountLeft();
                    gapCountBetweenRunningTaskAndThisTask = taskViewParams.pairCountLeft - 0.5f;
                } else {
                    gapCountBetweenRunningTaskAndThisTask = taskViewParams.pairCountLeft;
                }
            } else if (index - taskViewParams.referenceIndex >= 0) {
                // On the reference index, a pair task whose start bounds sit at the origin counts
                // right, any other counts left, and either way it sits half a slot in.
                if (taskView.getTask().hasMultipleTasks() && getStartSingleAppBounds() != null) {
                    if (getStartSingleAppBounds().left == 0 && getStartSingleAppBounds().top == 0) {
                        taskViewParams.increasePairCountRight();
                        gapCountBetweenRunningTaskAndThisTask = taskViewParams.pairCountRight;
                    } else {
                        taskViewParams.increasePairCountLeft();
                        gapCountBetweenRunningTaskAndThisTask = taskViewParams.pairCountLeft;
                    }
                    gapCountBetweenRunningTaskAndThisTask = gapCountBetweenRunningTaskAndThisTask - 0.5f;
                }
            } else {
                // Below the reference the same rule uses the right count, because the descending
                // loop reaches these views after the reference.
                if (taskView.getTask().hasMultipleTasks() && index != mRunningTaskIndex) {
                    taskViewParams.increasePairCountRight();
                    gapCountBetweenRunningTaskAndThisTask = taskViewParams.pairCountRight;
                    gapCountBetweenRunningTaskAndThisTask = gapCountBetweenRunningTaskAndThisTask - 0.5f;
                } else {
                    gapCountBetweenRunningTaskAndThisTask = taskViewParams.pairCountRight;
                }
            }
            // The pair offset is added above the reference and subtracted below it, so pair tasks
            // push their neighbours outward.
            if (index > taskViewParams.referenceIndex) {
                curTaskCenterY = curTaskCenterY - (curTaskWidth + taskViewParams.gap) * (index - taskViewParams.referenceIndex
                        - gapCountBetweenA_B - 0 + gapCountBetweenRunningTaskAndThisTask);
            } else if (index < taskViewParams.referenceIndex) {
                curTaskCenterY = curTaskCenterY - (curTaskWidth + taskViewParams.gap) * (index - taskViewParams.referenceIndex
                        + gapCountBetweenA_B - 0 - gapCountBetweenRunningTaskAndThisTask);
            } else {
                // A reference pair moves half a slot right when counted right and half a slot left
                // when counted left: width 400 and gap 35 give ±217.5 px.
                if (taskViewParams.pairCountRight != 0) {
                    curTaskCenterY = curTaskCenterY - (curTaskWidth + taskViewParams.gap) * (0 - gapCountBetweenRunningTaskAndThisTask);
                } else if (taskViewParams.pairCountLeft != 0) {
                    curTaskCenterY = curTaskCenterY - (curTaskWidth + taskViewParams.gap) * (0 + gapCountBetweenRunningTaskAndThisTask);
                }
            }
            targetX = curTaskCenterY - (taskView.getLeft() + taskView.getRight()) / 2f;
            if (targetX > 100000) {
                targetX = 100000;
            }
            float scaleScreenTop = 1.0f * mScreenWidth / taskView.getWidth();
            float topMargin = 0;
            float topMarginMax = 0;
            boolean isVertical = isTaskStackLayoutStyleVertical();
            if (isVertical) {
                float scollTopMax = (mScreenHeight - insets.bottom * scaleScreenTop) / 2;
                float scollTopMin = curTaskRect.centerY();
                topMargin = getPercentsValue(mPer, scollTopMax, scollTopMin);
                topMarginMax = getPercentsValue(mPer, 0, Math.abs(index - taskViewParams.referenceIndex) * 50 + 25);
            } else {
                float scollTopMin = curTaskRect.centerY();
                topMargin = scollTopMin;
                topMarginMax = mPer * (300 * mPer * mPer);
            }
            targetY = topMargin - recentsTaskViewHeaderHeight * targetRatio / 2 - (taskView.getTop() + taskView.getBottom()) / 2f + topMarginMax;
            if (targetY > 100000) {
                targetY = 100000;
            }
        } else {
            Log.e(TAG, Log.getStackTraceString(new Throwable("updateTaskViewTouchSingleApp: taskView width = " + taskView.getWidth()
                    + ", height = " + taskView.getHeight())));
            targetScale = 1;
            curTaskWidth = 0;
            targetThumbnailScale = 1;
            targetRatio = 1;
            targetX = 0;
            targetY = 0;
        }
        // Thumbnail insets are recalculated from the vertical scale on both paths, including the
        // identity fallback.
        taskViewThumbnail.calculateInsets(targetRatio, rectF);
        if (secondTaskViewThumbnail != null) {
            secondTaskViewThumbnail.calculateInsets(targetRatio, rectF);
        }
        if (taskViewParams.useAnim) {
            float response = taskViewParams.response + 0.05f * Math.min(4, Math.abs(index - targetThumbnailScale));
            // Pair tasks animate the view at the pair scale, and their thumbnails get a separate
            // spring toward the same rect.
            if (taskView.getTask().hasMultipleTasks()) {
                SpringAnimationUtils.getInstance().startTaskViewSpringAnim(taskView, index, taskView.isNeedHide() ? 0 : targetAlpha,
                        targetScale, targetRatio, targetX, targetY,
                        taskViewParams.damping, response,
                        taskViewParams.endRunnable);
                SpringAnimationUtils.getInstance().startTaskViewThumbnailSpringAnim(taskView, targetScale, targetRatio,
                        taskViewParams.damping, response, taskViewParams.endRunnable, new RectF(rectF));
            } else {
                SpringAnimationUtils.getInstance().startTaskViewSpringAnim(taskView, index, taskView.isNeedHide() ? 0 : targetAlpha,
                        targetThumbnailScale, targetRatio, targetX, targetY,
                        taskViewParams.damping, response, taskViewParams.endRunnable);
            }
        } else {
            SpringAnimationUtils.getInstance().cancelAllSpringAnimation(taskView.getSpringAnimationImpl());
            // Set directly, the pair view scales X by the pair scale and each thumbnail is pinned
            // at its outer edge and shrunk to one slot. Slot 400, real width 1000 and scale 0.9
            // give 0.444.
            if (taskView.getTask().hasMultipleTasks()) {
                taskView.setTranslationX(targetX);
                taskView.setTranslationY(targetY);
                taskView.setPivotX(taskView.getWidth() / 2f);
                taskView.setPivotY(taskView.getHeight() / 2f);
                taskView.setScaleX(targetScale);
                taskView.setScaleY(targetRatio);
                taskView.setAlpha(taskView.isNeedHide() ? 0 : targetAlpha);
                taskViewThumbnail.setPivotX(0);
                taskViewThumbnail.setPivotY(taskViewThumbnail.getRealWidth() / 2f);
                taskViewThumbnail.setScaleX(curTaskWidth / (taskViewThumbnail.getRealWidth() * targetScale));
                secondTaskViewThumbnail.setPivotX(taskView.getWidth());
                secondTaskViewThumbnail.setPivotY(taskView.getHeight() / 2f);
                secondTaskViewThumbnail.setScaleX(curTaskWidth / (secondTaskViewThumbnail.getRealWidth() * targetScale));
            } else {
                taskView.setTranslationX(targetX);
                taskView.setTranslationY(targetY);
                taskView.setPivotX(taskView.getWidth() / 2f);
                taskView.setPivotY(taskView.getHeight() / 2f);
                taskView.setScaleX(targetThumbnailScale);
                taskView.setScaleY(targetRatio);
                taskView.setAlpha(!taskView.isNeedHide() ? targetAlpha : 0);
            }
            if (taskViewParams.endRunnable != null) {
                taskViewParams.endRunnable.run();
            }
        }
    }

    public boolean isRecentsLoaded() {
        // Loaded means the launcher, its recents view and the task stack view all exist; layout
        // and reset calls check this first.
        boolean isLoaded = Application.getLauncher() != null
                && Application.getLauncher().getRecentsView() != null
                && Application.getLauncher().getRecentsView().getTaskStackView() != null;
        return isLoaded;
    }

    private boolean isInvalidRectF(RectF rectF) {
        // A null rect or a NaN size stops layout before any view is touched.
        return rectF == null || Float.isNaN(rectF.width()) || Float.isNaN(rectF.height());
    }

    public boolean isInsidePairQuickSwitch() {
        return isInsidePairQuickSwitch;
    }

    public void setInsidePairQuickSwitch(boolean insidePairQuickSwitch) {
        isInsidePairQuickSwitch = insidePairQuickSwitch;
    }

    public int getRunningTaskIndex() {
        return mRunningTaskIndex;
    }

    public void setRunningTaskIndex(int runningTaskIndex) {
        mRunningTaskIndex = runningTaskIndex;
    }

    public boolean getIsAnimatingToLauncher() {
        return mIsAppAnimatingToLauncher;
    }

    public void setIsAnimatingToLauncher(boolean isAppAnimatingToLauncher) {
        Log.d(TAG, "setIsAnimatingToLauncher: "+isAppAnimatingToLauncher);
        // Mirrored into the recents container so it knows an app-to-home animation is running.
        mIsAppAnimatingToLauncher = isAppAnimatingToLauncher;
        Launcher launcher = Application.getLauncher();
        if (launcher != null && launcher.getRecentsContainer() != null) {
            launcher.getRecentsContainer().setIsFsAppToHomeAnimating(isAppAnimatingToLauncher);
        }
    }

    public boolean getIsAnimatingToRecents() {
        return mIsAppAnimatingToRecents;
    }

    public boolean getIsHomeResetAnimating() {
        return mIsHomeResetAnimating;
    }

    public void setIsAnimatingToRecents(boolean isAppAnimatingToRecents) {
        Log.d(TAG, "setIsAnimatingToR11ecents: "+isAppAnimatingToRecents);
        mIsAppAnimatingToRecents = isAppAnimatingToRecents;
    }

    public void setIsAnimatingToApp(boolean isAnimatingToApp) {
        mIsAnimatingToApp = isAnimatingToApp;
    }

    public int getQuickSwitchTaskIndex() {
        return mQuickSwitchTaskIndex;
    }

    public void setQuickSwitchTaskIndex(int quickSwitchTaskIndex) {
        mQuickSwitchTaskIndex = quickSwitchTaskIndex;
    }

    public int getQuickSwitchTaskId() {
        return mQuickSwitchTaskId;
    }

    public void setQuickSwitchTaskId(int quickSwitchTaskId) {
        mQuickSwitchTaskId = quickSwitchTaskId;
    }

    public boolean getIsReadyToQuickSwitchMode() {
        return mIsReadyToQuickSwitchMode;
    }

    public void setIsReadyToQuickSwitchMode(boolean isReadyToQuickSwitchMode) {
        // Mirrored into the recents container, which skips touches while quick switching is
        // pending.
        mIsReadyToQuickSwitchMode = isReadyToQuickSwitchMode;
        Log.e(TAG, "mIsReadyToQuickSwitchMode=" + mIsReadyToQuickSwitchMode);
        if (Application.getLauncher() != null && Application.getLauncher().getRecentsContainer() != null) {
            Application.getLauncher().getRecentsContainer().setSkipTouchWhenQuickSwitching(isReadyToQuickSwitchMode);
        }
    }

    public boolean getIsReadyToHalfQuickSwitchMode() {
        return mIsReadyToHalfQuickSwitchMode;
    }

    public void setIsReadyToHalfQuickSwitchMode(boolean isReadyToHalfQuickSwitchMode) {
        mIsReadyToHalfQuickSwitchMode = isReadyToHalfQuickSwitchMode;
    }

    public float getDownX() {
        return mDownX;
    }

    public float getDownY() {
        return mDownY;
    }

    public Rect getTargetSingleAppBounds() {
        return targetSingleAppBounds;
    }

    public void setTargetSingleAppBounds(Rect targetSingleAppBounds) {
        this.targetSingleAppBounds = targetSingleAppBounds;
    }

    public Rect getStartSingleAppBounds() {
        return startSingleAppBounds;
    }

    public void setStartSingleAppBounds(Rect startSingleAppBounds) {
        this.startSingleAppBounds = startSingleAppBounds;
    }

    public float getVelocity() {
        return (float) Math.hypot(mVelocityPxPerMs.x, mVelocityPxPerMs.y);
    }

    /**
     * Mutable builder for one layout pass. updateTaskViewNew changes it by clearing the end
     * runnable and bumping the pair counters, so build a fresh one with clearPairCount for each
     * pass.
     */
    public static class TaskViewParams {
        private RectF rectF;
        private int referenceIndex;
        private float gap;
        private boolean useAnim;
        private float damping;
        private float response;
        private boolean ignoreQuickSwitchingTask;
        private Runnable endRunnable;
        private boolean forceUpdate;
        private int pairCount;
        private int pairCountLeft;
        private int pairCountRight;

        public TaskViewParams() {
            // The rect set later replaces this one without copying; the layout methods copy it
            // before use.
            rectF = new RectF();
        }

        public TaskViewParams setRectF(RectF rectF) {
            this.rectF = rectF;
            return this;
        }

        public TaskViewParams setReferenceIndex(int referenceIndex) {
            this.referenceIndex = referenceIndex;
            return this;
        }

        public TaskViewParams setGap(float gap) {
            this.gap = gap;
            return this;
        }

        public TaskViewParams setUseAnim(boolean useAnim) {
            this.useAnim = useAnim;
            return this;
        }

        public TaskViewParams setDamping(float damping) {
            this.damping = damping;
            return this;
        }

        public TaskViewParams setResponse(float response) {
            this.response = response;
            return this;
        }

        public TaskViewParams setIgnoreQuickSwitchingTask(boolean ignoreQuickSwitchingTask) {
            this.ignoreQuickSwitchingTask = ignoreQuickSwitchingTask;
            return this;
        }

        public TaskViewParams setEndRunnable(Runnable endRunnable) {
            this.endRunnable = endRunnable;
            return this;
        }

        public TaskViewParams setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public TaskViewParams increasePairCountLeft() {
            // Counts pair tasks already placed on one side of the reference; each placement reads
            // the running total, so the count depends on call order.
            pairCountLeft++;
            return this;
        }

        public TaskViewParams increasePairCountRight() {
            pairCountRight++;
            return this;
        }

        public TaskViewParams clearPairCount() {
            pairCount = 0;
            pairCountLeft = 0;
            pairCountRight = 0;
            return this;
        }
    }

    public static boolean isQuickSwitchInsidePairDirectionLeft(int direction, int touchSlopDirection) {
        // True only when both directions are 1; the right-hand check needs both to be −1.
        return direction == 1
                && touchSlopDirection == 1;
    }

    public static boolean isQuickSwitchInsidePairDirectionRight(int direction, int touchSlopDirection) {
        return direction == -1
                && touchSlopDirection == -1;
    }

}
