package com.miui.home.recents;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MiuiGestureDetector;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.utils.TimeOutBlocker;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherState;
import com.miui.home.recents.gesture.NavStubGestureEventManager;
import com.miui.home.recents.gesture.NavStubGestureListener;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.SpringAnimationUtils;
import com.miui.home.recents.views.SmallWindowCrop;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener,
        SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {

    public static final String TAG = "NavStubView";

    private Context mContext = null;
    boolean mIsAppHold;
    boolean mIsAssistantInEditMode;

    private static int TOUCH_SLOP = 8;

    private SmallWindowCrop mSmallWindowCrop;
    private int mWindowMode;
    private int mQuickSwitchTaskIndex;
    private int mQuickSwitchTaskId;

    private boolean mIsDarkMode;
    private float mLauncherScaleInRecents;

    // 当前的runningTaskIndex
    private int mRunningTaskIndex;
    private int mRunningTaskId;

    private boolean mIsRecentDisabled;

    // 当前用户行为
    enum ModeGesture {
        IDLE,
        APP_MODE_GESTURE,
        HALF_APP_MODE_GESTURE,
        HOME_MODE_GESTURE,
    }

    private ModeGesture mModeGesture = ModeGesture.IDLE;
    private BaseLauncher mLauncher;

    GestureStateMachine mStateMachine;
    FsGestureAssistHelper mFsGestureAssistHelper;
    public final NavStubGestureEventManager mNavStubGestureEventManager = new NavStubGestureEventManager();
    private final RectF mUpdateTaskTargetRectF = new RectF();
    private final RectF mRectNoInset = new RectF();
    private float mResponseOffset = 0.05f;
    private final int mOneHandedTouchSlop;
    private final int mCtsTouchSlop;

    private GestureLineWidthObserver mGestureLineWidthObserver;
    private WindowManager mWindowManager;
    private int mScreenWidth;
    private int mScreenHeight;

    private Intent mHomeIntent;
    private PendingIntent mRecentsPendingIntent;

    private final ClipAnimationHelper mClipAnimationHelper;
    private final ClipAnimationHelper mBreakClipAnimationHelper;
    private final ClipAnimationHelper.TransformParams mTransformParams;
    private final ClipAnimationHelper.TransformParams mHomeTransformParams;

    private GestureHomeCalculator mCalculator;

    private final H mHandler;

    private AntiMistakeTouchView antiMistakeTouchView;
    private OneHandedModeInputConsumer mOneHandedModeInputConsumer;
    private ScreenPinnedInputConsumer mScreenPinnedInputConsumer;
    private final NavStubGestureListener mNavStubGestureListener;
    private MiuiGestureDetector mMiuiGestureDetector;
    private int mNavBarExtraWidth;
    private BarFollowAnimationRunnerImpl mBarFollowAnimationRunnerImpl;

    public NavStubView(Context context) {
        super(context);
        mContext = context;
        mGestureLineWidthObserver = GestureLineWidthObserver.createObserver(context);

        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(mContext.getPackageName());
        ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, 0);
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                resolveInfo.activityInfo.name);
        mHomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent mRecentIntent = new Intent().setPackage(mContext.getPackageName());
        mRecentsPendingIntent = PendingIntent
                .getActivity(mContext, 0, mRecentIntent, 50331656);

        mClipAnimationHelper = new ClipAnimationHelper();
        mBreakClipAnimationHelper = new ClipAnimationHelper();
        mClipAnimationHelper.setIsUseForHomeGesture(true);
        mBreakClipAnimationHelper.setIsUseForHomeGesture(true);

        mTransformParams = new ClipAnimationHelper.TransformParams();
        mHomeTransformParams = new ClipAnimationHelper.TransformParams();
        mHandler = new H();

        // These slopes are in pixels and are separate from TOUCH_SLOP, which is the one given to
        // the gesture detector.
        mOneHandedTouchSlop = 4;
        mCtsTouchSlop = 7;

        antiMistakeTouchView = new AntiMistakeTouchView(context);
        addView(antiMistakeTouchView, antiMistakeTouchView.getFrameLayoutParams());

        mStateMachine = new GestureStateMachine("GestureStateMachine", this);
        updateHorizontalActiveArea();

        mFsGestureAssistHelper = new FsGestureAssistHelper(context);

        if (com.miui.home.recents.util.Utilities.isOneHandedModeSupported()) {
            mOneHandedModeInputConsumer = new OneHandedModeInputConsumer(context);
        }

        mScreenPinnedInputConsumer = new ScreenPinnedInputConsumer();
        mIsDarkMode = isInDarkMode(context.getResources().getConfiguration());
        mLauncherScaleInRecents = LauncherState.OVERVIEW.getShortcutMenuLayerScale();
        mNavStubGestureListener = new NavStubGestureListener();
        mNavStubGestureListener.addListener(mNavStubGestureEventManager);
        mMiuiGestureDetector = new MiuiGestureDetector(TOUCH_SLOP, mNavStubGestureListener);

        mNavBarExtraWidth = getResources().getDimensionPixelSize(R.dimen.gesture_nav_bar_extra_width);
        registerInputConsumer();

        if (DeviceConfigs.isSupportBarFollow()) {
            mBarFollowAnimationRunnerImpl = new BarFollowAnimationRunnerImpl();
        }
    }

    public void setAssistantInEditMode(boolean isEdit) {
        Log.d(TAG, "setAssistantInEditMode: " + isEdit);
        mIsAssistantInEditMode = isEdit;
    }

    @Override
    public void onEnterOrExitSmallWindow(boolean isEnter) {
        if (!isEnter) {
            // Only leaving small window mode starts the 500ms blocker. Entering it does nothing.
            TimeOutBlocker.startCountDown(getHandler(), 500L, "BLOCKER_ID_FOR_APP_DRAG_AFTER_EXIT_SMALL_WINDOW_MODE");
        }
    }

    private void setModeGesture(ModeGesture modeGesture) {
        mModeGesture = modeGesture;
        // Returning to IDLE is the point where the gesture boost is stopped, so every gesture end
        // must go through this setter.
        if (mModeGesture == ModeGesture.IDLE) {
            stopGestureBoost();
        }
    }

    public boolean isInAppModeGesture() {
        return mModeGesture == ModeGesture.APP_MODE_GESTURE;
    }

    public boolean isToHomeHoldState() {
        if (isRecentsDisabled()) {
            Log.w(TAG, "isToHomeHoldState: mDisableRecents = " + mIsRecentDisabled);
            return false;
        }
        // Operator precedence matters here: && binds tighter than ||, so this reads as "paused
        // while swiping up" OR "the tail moves more than twice as far in X as in Y and the total X
        // distance exceeds 60px". Adding parentheses around the || would change the result.
        return isPauseWhileSwipeUp()
                || Math.abs(mCalculator.getFollowTailXDelta())
                > Math.abs(mCalculator.getFollowTailYDelta()) * 2.0F
                && mCalculator.getDistanceX() > 60F;
    }

    // 判断是否为上滑到拖拽区域
    public boolean isToHomeDragState() {
        // This means within 200px of the bottom with less than 30px of horizontal travel.
        return mCalculator.getCurrY() > mScreenHeight - 200
                && mCalculator.getDistanceX() < 30F;
    }

    public boolean isToAppHoldState(boolean checkRemoteAnimation) {
        if (isRecentsDisabled()) {
            Log.w(TAG, "isToAppHoldState: mDisableRecents = " + mIsRecentDisabled);
            return false;
        }
        PointF velocity = mCalculator.getVelocity();
        boolean isSlideLowerThanDpi = false;
        float velocityPixelsPerSecond = (float) Math.hypot(velocity.x, velocity.y);
        if (!isSafeArea() && (mCalculator.getFollowTailDistance() < 25)
                && velocityPixelsPerSecond < getResources().getDisplayMetrics().density) {
            isSlideLowerThanDpi = true;
        }
        boolean isSlideHorizontal = mCalculator.isSlideHorizontal();
        mCalculator.setLastVelocity(velocityPixelsPerSecond);
        // The haptic and mIsAppHold are set only outside the safe area for horizontal slides. The
        // return value below accepts a horizontal slide anywhere, so this can return true without
        // ever setting mIsAppHold.
        if ((isSlideLowerThanDpi
                || (isSlideHorizontal && !isSafeArea())) && isAllowToAppHoldState(checkRemoteAnimation)) {
            mIsAppHold = true;
            HapticFeedbackCompat.getInstance().performEnterRecent(this);
        }
        // isAllowToAppHoldState is evaluated again here, so a change in remote animation state
        // between the two calls can make the flag and the return value disagree.
        return (isSlideLowerThanDpi || isSlideHorizontal) && isAllowToAppHoldState(checkRemoteAnimation);
    }

    private boolean isAllowToAppHoldState(boolean checkRemoteAnimation) {
        // When checkRemoteAnimation is true, the small window hold state is ignored. Only the
        // recents remote animation has to have started.
        if (checkRemoteAnimation) {
            return isRecentsRemoteAnimStarted();
        } else {
            return (mSmallWindowCrop == null || !mSmallWindowCrop.isInHoldState())
                    && isRecentsRemoteAnimStarted();
        }
    }

    public boolean isToRecentsHoldState() {
        return isPauseWhileSwipeUp();
    }

    public boolean isToRecentsDrag() {
        return mCalculator.getCurrY() > mScreenHeight - 200;
    }

    private boolean isPauseWhileSwipeUp() {
        return !isSafeArea() && (mCalculator.getFollowTailDistance() < 25);
    }

    private float calculateDamping() {
        // Inside the safe area, damping is close to 1 (0.99), which gives an almost non-bouncy
        // spring. Elsewhere 0.8 allows some overshoot.
        float damping = 0.8f;
        if (isSafeArea()) {
            damping = 0.99f;
        }
        return damping;
    }

    private float calculateResponse() {
        // 上滑越高response值越高
        float maxProgress = Math.max(0, Math.min(1, 1 - mCalculator.getCurrY() / (mScreenHeight - 250)));
        return maxProgress * 0.39999998f + 0.05f;
    }

    private float getCurrentTaskViewRadius(TaskView tv) {
        Rect sourceStackBounds = getSourceStackBounds();
        float curTaskRadius = mCalculator.getCurTaskRadius();
        // Invalid bounds (null or zero width) return the unscaled radius, which avoids a division
        // by zero below.
        if (isSourceStackBoundsInvalid(sourceStackBounds)) {
            Log.i(TAG, "getCurrentTaskViewRadius sourceStackBounds = " + sourceStackBounds + ",curTaskRadius = " + curTaskRadius);
            return curTaskRadius;
        }
        // The window radius is scaled by how much narrower the task view is than the source stack.
        // For example, a radius of 40 with a 540px view over 1080px bounds gives 20.
        return curTaskRadius * tv.getWidth() / sourceStackBounds.width();
    }

    private float getCurrentWindowRadius(RectF o) {
        BaseLauncher launcher = mLauncher;
        float curTaskRadius = mCalculator.getCurTaskRadius();
        if (launcher == null) {
            Log.i(TAG, "getCurrentWindowRadius launcher is null,return curTaskRadius = " + curTaskRadius);
            return curTaskRadius;
        }
        Rect sourceStackBounds = getSourceStackBounds();
        if (isSourceStackBoundsInvalid(sourceStackBounds)) {
            Log.i(TAG, "getCurrentWindowRadius sourceStackBounds = " + sourceStackBounds + ",curTaskRadius = " + curTaskRadius);
            return curTaskRadius;
        }
        // In landscape rotation the target's height is the side that matches the source stack
        // width, so the height is used as the cross length.
        float crossLength = RotationHelper.isLandscapeRotation(launcher.getCurrentDisplayRotation())
                ? o.height() : o.width();
        return curTaskRadius * crossLength / sourceStackBounds.width();
    }

    private CornerRadii getAppMoveAnimEndRadii(RectF target) {
        if (mLauncher == null) {
            return new CornerRadii(mCalculator.getCurTaskRadius());
        }
        CornerRadii cornerRadii = new CornerRadii();
        float crossLength = RotationHelper.isLandscapeRotation(mLauncher.getCurrentDisplayRotation()) ?
                target.height() : target.width();
        Rect sourceStackBounds = getSourceStackBounds();
        if (isSourceStackBoundsInvalid(sourceStackBounds)) {
            // On invalid bounds this returns a default CornerRadii without scaling, unlike the
            // null-launcher case, which uses the current task radius.
            return cornerRadii;
        }
        float scale = crossLength / sourceStackBounds.width();
        cornerRadii.scale(scale);
        return cornerRadii;
    }

    private boolean isSourceStackBoundsInvalid(Rect sourceStackBounds) {
        return sourceStackBounds == null || sourceStackBounds.width() <= 0;
    }

    private float getCurrentTaskViewRatio() {
        float taskViewWidth = mCalculator.getTaskViewWidth();
        float taskViewHeight = mCalculator.getTaskViewHeight();
        if (isQuickSwitchMode() && !getSourceStackBounds().isEmpty()) {
            // This only applies in quick switch mode with non-empty bounds. It returns the task
            // view aspect ratio divided by the source aspect ratio. For example, a 500x1000 view
            // over 1080x2400 bounds gives (1000*1080)/(500*2400) = 0.9. Otherwise it returns 1.
            if (taskViewWidth != 0) {
                return (taskViewHeight * getSourceStackBounds().width()) / (taskViewWidth * getSourceStackBounds().height());
            }
        }
        return 1.0f;
    }

    private boolean isRecentsLoaded() {
        return mLauncher != null && mLauncher.getRecentsView() != null
                && mLauncher.getRecentsView().getTaskStackView() != null;
    }

    // 判断是否为近期内快速切换模式
    public boolean isQuickSwitchMode() {
        return mWindowMode == 5 || mWindowMode == 15;
    }

    public int getQuickSwitchOrRunningTaskIndex() {
        return isQuickSwitchMode() ? mQuickSwitchTaskIndex : mRunningTaskIndex;
    }

    private int getQuickSwitchOrRunningTaskId() {
        return isQuickSwitchMode() ? mQuickSwitchTaskId : mRunningTaskId;
    }

    private boolean isLandScapeActually() {
        // 判断当前屏幕的方向是否是 横屏 模式
        int orientation = getResources().getConfiguration().orientation;
        Log.d(TAG, "isLandScapeActually: orientation = " + orientation);
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isLandscapeVisually() {
        if (DeviceConfig.isKeepRecentsViewPortrait() && mLauncher != null) {
            return RotationHelper.isLandscapeRotation(mLauncher.getCurrentDisplayRotation());
        }
        // 判断手机视觉上的方向
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isRecentsContainerLandscapeVisually() {
        return mLauncher != null
                && mLauncher.isInState(LauncherState.OVERVIEW)
                && mLauncher.getRecentsContainer() != null
                && mLauncher.getRecentsContainer().isLandscapeVisually();
    }

    private float[] calcCenterYAndOffsetY(TaskView tv, RectF target, Rect thumbnailInsets, int startIndex, int endIndex) {
        // This is the ratio of screen width to task view width, used to bring the thumbnail bottom
        // inset into screen space.
        float scale = 1f * mScreenWidth / tv.getWidth();
        float per = mCalculator.getPer();
        float centerY = isTaskStackLayoutStyleVertical() ?
                getPercentsValue(per,
                        (mScreenHeight - thumbnailInsets.bottom * scale) / 2,
                        target.centerY())
                : target.centerY();
        // In vertical layout the extra offset grows with distance from the end index: at per = 1
        // it is 25 + 50 * |start - end|, so one step away gives 75px.
        float offsetY = isTaskStackLayoutStyleVertical() ?
                getPercentsValue(per, 0,
                        25 + 25 * 2 * Math.abs(startIndex - endIndex))
                : 300 * (float) Math.pow(per, 3);
        return new float[]{centerY, offsetY};
    }

    private void updateTaskView(TaskView tv, int taskIndex, RectF target,
                                int endTaskIndex, int focusIndex,
                                float taskScale, float alpha,
                                boolean isAnim, float velocity, float response, Runnable endRunnable) {
        // The target is copied into a reused rect so the caller's RectF is never modified by the
        // multi-window adjustments below.
        mUpdateTaskTargetRectF.set(target);
        float taskBarHeight = mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getRecentsTaskViewHeaderHeight();
        float curShrinkedBreakX = 0F;
        if (DeviceConfigs.isInMultiWindowMode() && mWindowMode != 1) {
            mClipAnimationHelper.modifyRectFToHome(mUpdateTaskTargetRectF);
            if (isLandscapeVisually()) {
                float endBreakWidth = 0F;
                // This guards against a zero division when the view height equals the header
                // height. The break width then stays 0.
                if ((tv.getHeight() - taskBarHeight) != 0) {
                    endBreakWidth = mUpdateTaskTargetRectF.height()
                            * tv.getWidth() / (tv.getHeight() - taskBarHeight);
                }
                mUpdateTaskTargetRectF.right = mUpdateTaskTargetRectF.left + endBreakWidth;
                // Only tasks before the end task, and not in window mode 5, get the shrink offset.
                // It is the width lost by narrowing the rect to the thumbnail's aspect.
                if (taskIndex < endTaskIndex && mWindowMode != 5) {
                    curShrinkedBreakX = target.width() - endBreakWidth;
                }
            }
        }
        tv.getThumbnailView().setCornerRadius((int) getCurrentTaskViewRadius(tv));
        tv.getSecondThumbnailView().setCornerRadius((int) getCurrentTaskViewRadius(tv));
        tv.setFullscreenProgress(1f - mCalculator.getFullscreenProgress());
        // 先根据当前手势情况缩放tv
        float scale;
        float translationX = 0.0f;
        float translationY = 0.0f;
        float width = mUpdateTaskTargetRectF.width();
        // An unmeasured view or a NaN width skips all positioning. The view is then set to scale 1
        // with no translation.
        if (tv.getWidth() == 0 || tv.getHeight() == 0 || Float.isNaN(width)) {
            scale = 1f;
        } else {
            scale = width / tv.getWidth();

            mRectNoInset.set(mUpdateTaskTargetRectF);
            Rect ThumbnailInsets = tv.getThumbnailView().getInsets();
            // The rect height is recomputed from its width and the task's aspect without the
            // header, so its center is the center of the thumbnail content.
            float clippedRectHeight = mRectNoInset.width() * (tv.getHeight() - taskBarHeight) / tv.getWidth();
            mRectNoInset.bottom = mRectNoInset.top + clippedRectHeight;

            // 获取taskContent的目的位置使tv移动到目标位置
            float outlineWidth = mRectNoInset.width();
            float outlineOffsetX = curShrinkedBreakX;
            // Each neighbouring slot is spaced by the outline width plus taskScale, which here
            // acts as a gap in pixels.
            float taskOutlineSpace = outlineWidth + taskScale;
            float outlineCenterX = mRectNoInset.centerX();
            float translateX;
            //计算横向偏移量
            int i = taskIndex - endTaskIndex;
            // Tasks more than one slot away from the end index are offset by the focus index as
            // well. Adjacent tasks shift by exactly one slot in either direction.
            if (Math.abs(i) > 1) {
                if (taskIndex > endTaskIndex) {
                    outlineOffsetX += (-taskOutlineSpace * (i - focusIndex));
                } else {
                    outlineOffsetX += (-taskOutlineSpace * (i + focusIndex));
                }
            } else {
                outlineOffsetX += (-taskOutlineSpace * (i));
            }

            translateX = outlineCenterX - (tv.getLeft() + tv.getRight()) / 2.0f + outlineOffsetX;
            // Only the upper bound is clamped, to 100000. Large negative translations pass through
            // unchanged.
            translationX = translateX > 100000 ? 100000 : translateX;
            resetTaskViewThumbnail(tv);

            //计算竖向偏移量
            float centerY;
            float offsetY;

            // The quick switch target task and any multi-window case stay centered on the rect
            // with no extra vertical offset.
            if ((isQuickSwitchMode() && taskIndex == mQuickSwitchTaskIndex) || DeviceConfigs.isInMultiWindowMode()) {
                centerY = mRectNoInset.centerY();
                offsetY = 0;
            } else if (!isDifferentRotation()) {
                float[] results = calcCenterYAndOffsetY(tv, mRectNoInset, ThumbnailInsets, taskIndex, endTaskIndex);
                centerY = results[0];
                offsetY = results[1];
            } else {
                centerY = mRectNoInset.centerY();
                offsetY = 300 * (float) Math.pow(mCalculator.getPer(), 3);
            }

            // This subtracts half the scaled header so that the content, not the whole view
            // including the header, is centered on centerY.
            float translationY1 = centerY - taskBarHeight * scale / 2 - (tv.getTop() + tv.getBottom()) / 2.0f + offsetY;
            translationY = translationY1 > 100000 ? 100000 : translationY1;
        }
        if (isAnim) {
            // Tasks farther from the scale value get a slightly higher response. The added amount
            // is capped at 4 * mResponseOffset (0.2 with the default of 0.05).
            float responseOffset = response + Math.min(4, Math.abs(taskIndex - scale)) * mResponseOffset;
            // A task marked to hide animates toward 0 here. The direct path below uses the given
            // alpha instead of 1.
            float finalDissolveScale = tv.getTask().isNeedHide() ? 0 : 1;
            SpringAnimationUtils.getInstance().startTaskViewSpringAnim(tv, taskIndex, finalDissolveScale, scale, scale, translationX,
                    translationY, velocity, responseOffset, endRunnable);
        } else {
            // Running springs are cancelled first so they cannot overwrite the values set directly
            // below.
            SpringAnimationUtils.getInstance().cancelAllSpringAnimation(tv.getSpringAnimationImpl());
            tv.setTranslationX(translationX);
            tv.setTranslationY(translationY);
            tv.setPivotX(tv.getWidth() / 2.0f);
            tv.setPivotY(tv.getHeight() / 2.0f);
            tv.setScaleX(scale);
            tv.setScaleY(scale);
            float finalDissolveScale = tv.getTask().isNeedHide() ? 0 : alpha;
            tv.setAlpha(finalDissolveScale);
            if (endRunnable != null) {
                endRunnable.run();
            }
        }
    }

}
