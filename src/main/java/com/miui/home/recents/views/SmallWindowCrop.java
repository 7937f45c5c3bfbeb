/*
 * Draws a small rounded shape with an icon near the top-right corner during a gesture and grows it
 * as the touch point approaches that corner. When held, it morphs the shape into an outline around
 * the app window, then hands off to a small freeform window. initTopWindowCrop fixes the geometry;
 * each updateState call maps the touch point to a progress value that drives springs for the shape
 * and for mChangeProgress. updateParams supplies the app rect. updateUI blends the circle geometry
 * into the hold geometry by mChangeProgress. After startTopWindow sets status 3, completion waits
 * for both onReadyForEnterMini and finish, backed by background timeouts, and resetValue then
 * hides the view and clears all state.
 */
package com.miui.home.recents.views;

import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenControllerOS2;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.app.R;
import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.KeyguardStateListener;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.GestureHomeCalculator;
import com.miui.home.recents.NavStubView;
import com.miui.home.recents.TouchInteractionService;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.AppToSmallWindowAnimCompletedEvent;
import com.miui.home.recents.event.SmallWindowStrokeSwitchEvent;
import com.miui.home.recents.event.SmallWindowStrokeSwitchEventInfo;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.WindowAnimParams;
import com.miui.home.smallwindow.messages.DismissRecentToHome;
import com.miui.launcher.utils.ReflectUtils;

public class SmallWindowCrop extends LinearLayout {
    private static final String TAG = SmallWindowCrop.class.getSimpleName();
    /**
     * Base fill colours, chosen in initTopWindowCrop and updateConfiguration depending on whether
     * a light wallpaper is applied.
     */
    private static final int VIEW_COLOR = Color.parseColor("#33FFFFFF");
    private static final int VIEW_COLOR_LIGHT = Color.parseColor("#26000000");
    /**
     * Fallback stroke colour used by setTargetParams when the bundle has no "strokeColors" entry.
     */
    private static final float[] DEFAULT_FREEFORM_COLOR = new float[]{0.7529412f, 0.7529412f, 0.7529412f};
    /**
     * Fallback left, top, right, bottom bounds passed to getFreeformRect when the bundle has no
     * "bounds" entry.
     */
    private static final int[] DEFAULT_FREEFORM_RECT = new int[]{775, 109, 1855, 1837};

    public SurfaceControl freeformLeash; // set in setTargetParams, used by the stroke switch
    /**
     * Set by startTopWindow; its taskId is read by mReceiveCallbackTimeOut and
     * onReadyForEnterMini.
     */
    public RunningTaskInfo releaseInfo;

    /**
     * Completion handshake flags, read and written only under this object's monitor; completion
     * runs when both are true, whichever side arrives second.
     */
    private boolean mIsAllowFinish;
    private boolean mIsReceiveReady;
    private volatile boolean mIsInit;
    /**
     * Status is -1 after init or reset, 0 or 1 from isToHoldState while tracking, 2 after
     * exitTopWindowCrop and 3 after startTopWindow; volatile because binder and background
     * callbacks read it.
     */
    private volatile int mStatus = -1;

    private View mIcon;
    private ViewGroup mSmallViewContent;
    private BaseLauncher mLauncher;
    private NavStubView mNavStubView;

    public boolean mIsLandscape;
    private boolean mLastIsHold;
    private boolean needUpdateByBinder;
    private boolean mIsRotateScreen;
    private boolean mAnimCancel;

    private int mHoldColor;
    private int mInitColor;
    private float mHoldRadius;
    private float mChangeProgress;
    private float mCircleAlpha;
    private float mCircleIconAlpha;
    private float mCircleIconProgress;
    private float mFreeformAlpha;
    private float mFreeformMiniScale;
    private float mFreeformStroke;
    private float mInitStroke;
    private float[] mFreeformColor;
    private int mIconMaxWidth;
    private int mIconMinWidth;
    private int mScreenHeight;
    private int mScreenWidth;
    private int mCircleMinWidth;
    private int mCircleMaxWidth;
    private int mSmallWindowCropWindowElemntHashCode;

    private CornerRadii mCircleRadii = new CornerRadii(0f);

    private final RectFSpringAnim mCircleAnim = new RectFSpringAnim();
    private final RectFSpringAnim mIconAnim = new RectFSpringAnim();
    private final SpringAnimator mChangeStateAnim = new SpringAnimator();

    /**
     * The init rects are fixed per init, the circle rects follow mCircleAnim, and the hold rects
     * follow the app window; updateUI blends each pair by mChangeProgress.
     */
    private final RectF mInitIconRectF = new RectF();
    private final RectF mInitCircleRectF = new RectF();
    private final RectF mCircleRect = new RectF();
    private final RectF mHoldRect = new RectF();
    private final RectF mCircleIconRect = new RectF();
    private final RectF mHoldIconRect = new RectF();
    private final RectF mReleaseRect = new RectF();
    private final RectF mTargetRect = new RectF();
    private final RectF mCurrentApp = new RectF();

    /**
     * Copies each spring frame into the circle fields and derives the icon rect from the circle
     * width; it redraws only for binder-driven updates, status 2 or a hold transition in progress,
     * because updateParams redraws otherwise.
     */
    private final RectFSpringAnim.OnUpdateListener mCircleUpdate = (currentRect, progress, cornerRadii, alpha, valueCallBack) -> {
        // cancelAnim sets this flag so that a frame arriving after cancellation cannot overwrite
        // reset values.
        if (mAnimCancel) {
            return;
        }
        mCircleIconProgress = progress;
        mCircleRect.set(currentRect);
        mCircleIconRect.set(getIconRectF(mCircleRect));
        mCircleRadii.set(cornerRadii);
        // control icon alpha by status.
        mCircleAlpha = alpha;
        mCircleIconAlpha = alpha;
        if (needUpdateByBinder || mStatus == 2 || (mChangeProgress > 0 && mChangeProgress < 1)) {
            updateUI();
        }
    };
    /**
     * When the circle finishes shrinking after exitTopWindowCrop (status 2), the view is reset and
     * hidden.
     */
    private final RectFSpringAnim.RectFSpringAnimListener mCircleAdapter = new RectFSpringAnim.RectFSpringAnimListener() {
        @Override
        public void onAnimationEnd(RectFSpringAnim spring) {
            if (mStatus == 2) {
                Log.d(TAG, "release in non-hot areas");
                resetValue();
            }
        }
    };
    /**
     * Posted for 100 ms by startSmallWindow; if the ready callback never arrives, it proceeds as
     * if it had arrived for releaseInfo's task.
     */
    private final Runnable mReceiveCallbackTimeOut = () -> {
        Log.d(TAG, "onReadyForEnterMini time out");
        onReadyForEnterMini(releaseInfo.taskId);
    };
    /**
     * Posted for 10 ms by startStrokeSwitch and removed by finish once ready; on expiry it calls
     * finish, which at least records that finishing is allowed.
     */
    private final Runnable mReceiveSwitchCallbackTimeOut = () -> {
        Log.d(TAG, "mReceiveSwitchCallbackTimeOut time out");
        finish();
    };

    public SmallWindowCrop(Context context, AttributeSet attr) {
        super(context, attr);
        Utilities.closeForceDarkAllowed(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSmallViewContent = findViewById(R.id.new_small_view_content);
        mIcon = findViewById(R.id.new_small_view_icon);
    }

    /**
     * Example of the initial geometry: with a circle width of 40, right 1000 and top 100, getRect
     * gives (960,100,1000,140); an icon width of 20 then gives (970,110,990,130), centred on
     * (980,120).
     */
    public void initTopWindowCrop(boolean isLandscape, int screenWidth, int screenHeight) {
        mIsInit = true;
        mIsAllowFinish = false;
        mIsReceiveReady = false;
        mStatus = -1;
        mIsLandscape = isLandscape;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mNavStubView = Application.getInstance().getRecentsImpl().getNavStubView();
        mLauncher = Application.getLauncher();
        mInitColor = WallpaperUtil.hasAppliedLightWallpaper() ? VIEW_COLOR_LIGHT : VIEW_COLOR;
        mInitStroke = dpToPxFromRes(R.dimen.small_window_app_init_stroke);
        mFreeformStroke = isLandNotFold() ? dpToPxFromRes(R.dimen.small_window_app_last_land_stroke) : dpToPxFromRes(R.dimen.small_window_app_last_stroke);
        GestureHomeCalculator calculator = mNavStubView != null ? mNavStubView.getCalculator() : null;
        if (calculator != null) {
            // Provisional hold radius; updateSmallWindowParams replaces it once app bounds arrive.
            mHoldRadius = calculator.getCurTaskRadius() + mInitStroke;
        }
        int marginRight = isLandNotFold() ? R.dimen.small_window_init_hor_right : R.dimen.small_window_init_ver_right;
        int marginTop = isLandNotFold() ? R.dimen.small_window_init_hor_top : R.dimen.small_window_init_ver_top;
        int dpRight = dpToPxFromRes(marginRight);
        int dpTop = dpToPxFromRes(marginTop);
        mCircleMinWidth = dpToPxFromRes(R.dimen.small_window_show_item);
        mCircleMaxWidth = dpToPxFromRes(R.dimen.small_window_hold_item);
        mIconMinWidth = dpToPxFromRes(R.dimen.small_window_icon_show_item);
        mIconMaxWidth = dpToPxFromRes(R.dimen.small_window_icon_hold_item);
        // The status bar height is added except in landscape on a non-fold screen.
        int top = isLandNotFold() ? dpTop : dpTop + DeviceConfigs.getStatusBarHeight();
        int right = mScreenWidth - dpRight;
        mInitCircleRectF.set(getRect(mCircleMinWidth, mCircleMinWidth, right, top));
        int centerRight = Math.round(mInitCircleRectF.centerX() + (mIconMinWidth / 2));
        int centerTop = Math.round(mInitCircleRectF.centerY() - (mIconMinWidth / 2));
        mInitIconRectF.set(getRect(mIconMinWidth, mIconMinWidth, centerRight, centerTop));
        // initView leaves alpha at 0, so nothing shows until updateState first runs.
        initView();
    }

    /**
     * The flags are cleared immediately so callers on other threads see the view as uninitialised
     * before the posted reset runs.
     */
    public void resetTopWindowCrop() {
        mIsInit = false;
        mStatus = -1;
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(this::resetValue);
    }

    /**
     * cancelAnim(false) stops the circle and icon springs but lets the change-state spring finish,
     * so mChangeProgress keeps moving toward its target.
     */
    public void startTopWindow(RectF rect, RunningTaskInfo taskInfo) {
        Log.d(TAG, "startTopWindow");
        releaseInfo = taskInfo;
        mReleaseRect.set(rect);
        mStatus = 3;
        cancelAnim(false);
    }

    public void updateConfiguration() {
        Log.i(TAG, "updateConfiguration: mLastCropStatus = " + mStatus + "; isInit() = " + isInit());
        mInitColor = WallpaperUtil.hasAppliedLightWallpaper() ? VIEW_COLOR_LIGHT : VIEW_COLOR;
    }

    /**
     * Returns the new status only when it differs from the previous one, otherwise -1. For
     * example, the first call after init with status 0 returns 0, and a repeat returns -1.
     */
    public int updateState(float x, float y, float vX, boolean isUpdate) {
        // On the first call after init or reset, the circle is seeded from the init rects at zero
        // alpha before the view becomes visible.
        if (mStatus == -1) {
            mCircleRect.set(mInitCircleRectF);
            mCircleIconRect.set(mInitIconRectF);
            mCircleAlpha = 0f;
            mCircleIconAlpha = 0f;
            mCircleRadii.setCornerRadius(mCircleRect.width());
            setAlpha(1f);
            setVisibility(VISIBLE);
        }
        needUpdateByBinder = isUpdate;
        int newStatus = isToHoldState(x, y, vX) ? 1 : 0;
        updateView(x, y, newStatus);
        if (newStatus != mStatus) {
            mStatus = newStatus;
            return newStatus;
        }
        return -1;
    }

    /**
     * Ignored after release (status 3) or before init; otherwise it shrinks and fades the circle
     * back to progress 0 and reverses the hold spring, and mCircleAdapter resets the view when the
     * shrink ends.
     */
    public void exitTopWindowCrop() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mStatus != 3 && mIsInit) {
                Log.d(TAG, "exitTopWindowCrop");
                mStatus = 2;
                updateCircleAnim(0f);
                startChangeAnim(false);
            }
        });
    }

    /**
     * The timeout is posted only when the split-screen controller returned a bundle; the
     * reflection fallbacks return null.
     */
    public Bundle startSmallWindow(RunningTaskInfo taskInfo) {
        Bundle result = startSmallWindow(mCurrentApp, taskInfo);
        if (result != null) {
            BackgroundThread.postDelayed(mReceiveCallbackTimeOut, 100);
        }
        return result;
    }

    /**
     * Runs only after a release in hold. It completes immediately only if finish already ran, the
     * task id matches and no rotation is pending; otherwise the later finish call completes.
     */
    public void onReadyForEnterMini(int taskId) {
        Log.d(TAG, "onReadyForEnterMini");
        BackgroundThread.removeCallbacks(mReceiveCallbackTimeOut);
        // non-hot areas release
        if (!isExitInHold()) {
            return;
        }
        boolean complete;
        synchronized (this) {
            mIsReceiveReady = true;
            complete = mIsAllowFinish && taskId == releaseInfo.taskId && !mIsRotateScreen;
        }
        if (complete) {
            sendAnimCompletedEventAndResetValue();
        }
        if (AsyncTaskExecutorHelper.getEventBus() != null) {
            AsyncTaskExecutorHelper.getEventBus().post(new DismissRecentToHome());
        }
    }

    /**
     * There are three outcomes: with the screen off it completes at once; with rotation or no
     * leash it defers to finish; otherwise it sends the stroke data in an event and hides this
     * view, with a 10 ms fallback timeout.
     */
    public void startStrokeSwitch() {
        Log.d(TAG, "startStrokeSwitch");
        if (isScreenOff()) {
            Log.d(TAG, "isScreenOff");
            sendAnimCompletedEventAndResetValue();
        } else if (mIsRotateScreen || freeformLeash == null) {
            finish();
        } else {
            BackgroundThread.postDelayed(mReceiveSwitchCallbackTimeOut, 10);
            StateManager.Companion.getInstance().sendEvent(new SmallWindowStrokeSwitchEvent(
                    new SmallWindowStrokeSwitchEventInfo(this, freeformLeash, mFreeformColor, mFreeformAlpha, mFreeformStroke)));
            setAlpha(0f);
            Log.d(TAG, "strokeSwitch: setAlpha complete");
        }
    }

    /**
     * Runs on the main thread and marks finishing allowed; if onReadyForEnterMini already reported
     * ready, it cancels the switch timeout and completes.
     */
    public void finish() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            Log.d(TAG, "finish");
            boolean ready;
            synchronized (SmallWindowCrop.this) {
                mIsAllowFinish = true;
                ready = mIsReceiveReady;
            }
            if (ready) {
                BackgroundThread.removeCallbacks(mReceiveSwitchCallbackTimeOut);
                sendAnimCompletedEventAndResetValue();
            }
        });
    }

    /**
     * The event carries the hash code set by setSmallWindowCropWindowElemntHashCode. The reset is
     * posted to the main thread so this can be called from background callbacks.
     */
    public void sendAnimCompletedEventAndResetValue() {
        StateManager.Companion.getInstance().sendEvent(
                new AppToSmallWindowAnimCompletedEvent(mSmallWindowCropWindowElemntHashCode));
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(this::resetValue);
    }

    /**
     * Ignored before init and during an exit in status 2. Before release (status 3) the hold
     * progress is forced to 0, so the outline keeps the initial stroke and colour.
     */
    public void updateParams(float radius, RectF rectF, float progress) {
        if (isInit() && mStatus != 2) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                updateSmallWindowParams(radius, rectF, isExitInHold() ? progress : 0f);
                updateUI();
            });
        }
    }

    public void setSmallWindowCropWindowElemntHashCode(int hashCode) {
        mSmallWindowCropWindowElemntHashCode = hashCode;
    }

    /**
     * Each value is read with a fallback from def and then cast, so a present value must already
     * have the cast type, for example a Float for "miniScale".
     */
    public RectF setTargetParams(Bundle taskInfo, boolean rotateScreen) {
        freeformLeash = (SurfaceControl) def(taskInfo, "leash", null);
        mFreeformColor = (float[]) def(taskInfo, "strokeColors", DEFAULT_FREEFORM_COLOR);
        mFreeformMiniScale = (Float) def(taskInfo, "miniScale", 0.25f);
        mIsRotateScreen = rotateScreen;
        mFreeformAlpha = mIsRotateScreen ? 0f : (Float) def(taskInfo, "strokeAlpha", 0.4f);
        // During rotation the stroke comes from the landscape resource and the alpha is 0, so the
        // freeform colour blends to fully transparent.
        mFreeformStroke = mIsRotateScreen ? dpToPxFromRes(R.dimen.small_window_app_last_land_stroke) : (Float) def(taskInfo, "strokeThickness", 152f);
        float margin = dpToPxFromRes(R.dimen.small_window_app_last_land_margin);
        float left = mScreenWidth - margin;
        // Example: a 540×1200 app gives an aspect of 4.5; with margin 30 and screen width 1080,
        // getRect(4.5, 10, 1050, 30) rounds to (1046,30,1050,40).
        float aspect = mCurrentApp.width() * 10 / mCurrentApp.height();
        RectF landRect = getRect(aspect, 10, left, margin);
        mTargetRect.set(mIsRotateScreen ? landRect : getFreeformRect((int[]) def(taskInfo, "bounds", DEFAULT_FREEFORM_RECT)));
        return mTargetRect;
    }

    public boolean isLandNotFold() {
        return mIsLandscape && !Application.getInstance().isInFoldLargeScreen();
    }

    public boolean isInit() {
        return mIsInit;
    }

    public boolean isInHoldState() {
        return mIsInit && mStatus == 1;
    }

    /**
     * True as soon as the change spring has moved off 0, even before status 1 is reported.
     */
    public boolean isInHoldProgress() {
        return mIsInit && mChangeProgress > 0;
    }

    public boolean isHold() {
        return mLastIsHold;
    }

    public RectF getCurrentApp() {
        return mCurrentApp;
    }

    /**
     * At progress 0 this returns x (circle geometry), and at 1 it returns y (hold geometry).
     */
    public float mix(float x, float y) {
        return mix(x, y, mChangeProgress);
    }

    public boolean isExitInHold() {
        return mStatus == 3;
    }

    /**
     * The clip direction is defined only after release, when both the release and target rects are
     * set.
     */
    public boolean isHorizontalClip() {
        if (mStatus != 3) {
            return false;
        }
        return com.miui.home.recents.util.Utilities.isHorizontalClip(mReleaseRect, mTargetRect);
    }

    public boolean isClickInAnim(float x, float y) {
        return mStatus == 3 && isClickInsideViewGroup(x, y);
    }

    /**
     * Returns the default when the bundle is null, the key is missing or the stored value is null.
     */
    public Object def(Bundle bundle, String key, Object defaultVal) {
        // get a non-null key value from bundle
        if (bundle == null) {
            Log.e(TAG, "def: bundle is null");
            return defaultVal;
        }
        return bundle.containsKey(key) && bundle.get(key) != null ? bundle.get(key) : defaultVal;
    }

    /**
     * Cancels every spring, including the change-state one, and sizes both views to the init
     * rects. The background must be a GradientDrawable because updateBackground casts it.
     */
    private void initView() {
        Log.d(TAG, "initView");
        cancelAnim(true);
        updateViewUi(mSmallViewContent, mInitCircleRectF);
        updateViewUi(mIcon, mInitIconRectF);
        mIcon.setRotation(getIconRotation());
        mSmallViewContent.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.new_smallwindow_rect));
        updateBackground(mCircleMinWidth, mInitColor);
        setAlpha(0f);
    }

    private void updateView(float x, float y, int newStatus) {
        updateCircleAnim(getCirclePer(x, y));
        startChangeAnim(newStatus == 1);
    }

    /**
     * The hold rect is the app rect grown by a stroke that blends from the initial stroke toward
     * half the freeform stroke (the full stroke while rotating). The icon rect collapses to the
     * app centre, so the icon shrinks to nothing as hold completes.
     */
    private void updateSmallWindowParams(float radius, RectF rect, float holdPer) {
        if (rect == null) {
            return;
        }
        mCurrentApp.set(rect);
        float holdStroke = mIsRotateScreen ? mFreeformStroke : mFreeformStroke * 0.5f;
        float stroke = mix(mInitStroke, holdStroke, holdPer);
        float showSize = isHorizontalClip() ? rect.height() : rect.width();
        float srcSize = isHorizontalClip() ? mNavStubView.getSourceStackBounds().height() : mNavStubView.getSourceStackBounds().width();
        // The task radius is scaled by the ratio of displayed to source size. For example, radius
        // 40 with a 540 wide rect and a 1080 wide source gives 20, plus the stroke.
        mHoldRadius = (radius * (showSize / srcSize)) + stroke;
        mHoldRect.set(new RectF(rect.left - stroke, rect.top - stroke, rect.right + stroke, rect.bottom + stroke));
        mHoldIconRect.set(new RectF(rect.centerX(), rect.centerY(), rect.centerX(), rect.centerY()));
        int freeformColor = convert(mInitColor, mFreeformAlpha, mFreeformColor);
        mHoldColor = mixColor(mInitColor, freeformColor, holdPer);
    }

    /**
     * Circle alpha ramps over progress 0 to 0.2 and is clamped, so progress 0.1 gives alpha 0.5.
     */
    private void updateCircleAnim(float per) {
        float circleAlpha = perFromVal(per, 0f, 0.2f, true);
        RectF targetRect = getTargetCircle(mInitCircleRectF, mCircleMinWidth, mCircleMaxWidth, per);
        startAnim(mCircleAnim, mCircleRect, targetRect, mCircleAlpha, circleAlpha, mCircleUpdate, mCircleAdapter);
    }

    /**
     * A running spring is retargeted in place so motion stays continuous; otherwise it is reset
     * from the current rect, given its listeners and started. Corner radii equal the rect widths.
     */
    private void startAnim(RectFSpringAnim spring, RectF from, RectF to, float fromAlpha, float per,
                           RectFSpringAnim.OnUpdateListener listener, RectFSpringAnim.RectFSpringAnimListener endListener) {
        mAnimCancel = false;
        if (spring.isRunning()) {
            spring.updateAllAnimValues(to, new CornerRadii(to.width()), fromAlpha, per, RectFSpringAnim.AnimType.CIRCLE_SMALL_VIEW, null);
        } else {
            spring.reset(new WindowAnimParams(from, to, new CornerRadii(from.width()), new CornerRadii(to.width()), fromAlpha, per));
            spring.setAnimParamByType(RectFSpringAnim.AnimType.CIRCLE_SMALL_VIEW);
            spring.addOnUpdateListener(listener);
            if (endListener != null) {
                spring.addAnimatorListener(endListener);
            }
            spring.startInMainThread();
        }
    }

    /**
     * Does nothing if the direction is unchanged. Otherwise it cancels the running spring and its
     * pending delayed start, then restarts from the current mChangeProgress so a reversal does not
     * jump.
     */
    private void startChangeAnim(boolean isHold) {
        if (isHold == mLastIsHold) {
            return;
        }
        mLastIsHold = isHold;
        if (mChangeStateAnim.isRunning()) {
            UiThread.INSTANCE.remove(mChangeStateAnim.getStartDelayRunnable());
            mChangeStateAnim.cancel();
        }
        mChangeStateAnim.setDampingResponse(0.95f, 0.3f);
        mChangeStateAnim.setStartEnd(mChangeProgress, mLastIsHold ? 1f : 0f);
        mChangeStateAnim.setUpdateListener(value -> {
            if (mNavStubView != null && mChangeProgress != value) {
                // The nav stub's task crop is refreshed only mid-transition and not during an exit
                // (status 2) or a release (status 3).
                if (value > 0 && value < 1 && mStatus != 2 && mStatus != 3) {
                    mNavStubView.updateTaskCropBySmallWindow();
                }
                mChangeProgress = value;
            }
        });
        mChangeStateAnim.start();
    }

    private void updateUI() {
        RectF circleRect = getDisplayRect(mCircleRect, mHoldRect);
        RectF iconRect = getDisplayRect(mCircleIconRect, mHoldIconRect);
        float radius = mix(mCircleRadii.getOuterCornerRadius(), mHoldRadius);
        // Blending toward -1 makes the icon alpha reach 0 at half progress: with alpha 1 at
        // progress 0.5, 0.5 − 0.5 = 0.
        float iconAlpha = mix(mCircleIconAlpha, -1f);
        // During an exit the icon fades with the shrink spring's progress instead.
        if (mStatus == 2 && mCircleIconProgress < 1f) {
            iconAlpha = mCircleIconAlpha * (1f - mCircleIconProgress);
        }
        updateViewUi(mSmallViewContent, circleRect);
        updateViewUi(mIcon, iconRect);
        mIcon.setAlpha(iconAlpha);
        // After release the blended hold colour is used; before that, the base colour's alpha is
        // capped by the circle alpha.
        updateBackground(radius, mStatus == 3 ? mHoldColor : convert(mCircleAlpha, mInitColor));
    }

    /**
     * Mode 2 is used when positioned start is supported in portrait, otherwise mode 0. The
     * controller is tried first; if it returns null, a reflection path is chosen by shell feature
     * support and null is returned.
     */
    private Bundle startSmallWindow(RectF rectF, RunningTaskInfo taskInfo) {
        Log.d(TAG, "startSmallWindow: taskInfo = " + taskInfo);
        Bundle result = new Bundle();
        if (rectF == null) {
            return result;
        }
        int windowMode = RecentsAndFSGestureUtils.isSupportStartSmallWithPosition() && !mIsLandscape ? 2 : 0;
        result = SoscSplitScreenControllerOS2.getInstance().startSmallFreeformFromRecent(taskInfo, windowMode);
        if (result == null) {
            Log.d(TAG, "startSmallWindow: result is null");
            if (SmallWindowConfig.hasShellFeature()) {
                startSmallWindowAtLeastUAndOnShellFeature(windowMode, rectF, taskInfo);
            } else {
                startSmallWindowBeforeUOrNotOnShellFeature(windowMode, rectF);
            }
        }
        return result;
    }

    private void startSmallWindowAtLeastUAndOnShellFeature(int startMode, RectF rectF, RunningTaskInfo taskInfo) {
        try {
            Class<?> boundsClass = Class.forName("android.util.MiuiMultiWindowUtils");
            Class<?>[] paramArg = {int.class, int.class, Rect.class};
            // Mode 0 is sent as 2 on this path.
            Object[] args = {taskInfo.taskId, startMode == 0 ? 2 : startMode, new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom)};
            ReflectUtils.callStaticMethod(boundsClass, int.class, "startSmallFreeformForRecent", paramArg, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A nonzero mode uses the three-argument variant that passes the mode; mode 0 uses the
     * two-argument variant.
     */
    private void startSmallWindowBeforeUOrNotOnShellFeature(int startMode, RectF rectF) {
        if (startMode != 0) {
            try {
                Class<?> cls = Class.forName("android.util.MiuiMultiWindowUtils");
                Class<?>[] clsArr = {Context.class, Rect.class, int.class};
                Object[] objArr = {getContext(), new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom), startMode};
                ReflectUtils.callStaticMethod(cls, int.class, "startSmallFreeform", clsArr, objArr);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Class<?> cls = Class.forName("android.util.MiuiMultiWindowUtils");
                Class<?>[] clsArr = {Context.class, Rect.class};
                Object[] objArr = {getContext(), new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom)};
                ReflectUtils.callStaticMethod(cls, int.class, "startSmallFreeform", clsArr, objArr);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns every flag, progress and status to the state before init, cancels all springs
     * including the change-state one, and removes the view from layout.
     */
    public void resetValue() {
        Log.d(TAG, "resetValue");
        synchronized (this) {
            mIsReceiveReady = false;
            mIsAllowFinish = false;
        }
        needUpdateByBinder = false;
        mIsInit = false;
        mLastIsHold = false;
        mIsLandscape = false;
        mIsRotateScreen = false;
        mChangeProgress = 0f;
        mCircleIconProgress = 0f;
        mStatus = -1;
        cancelAnim(true);
        setAlpha(0f);
        setVisibility(GONE);
    }

    /**
     * Size and margins come from the rect's rounded edges.
     */
    private void updateViewUi(View view, RectF rect) {
        MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        params.width = Math.round(rect.width());
        params.height = Math.round(rect.height());
        params.setMargins(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        view.setLayoutParams(params);
    }

    /**
     * Each edge is blended between the two rects by mChangeProgress, then rotated for landscape by
     * convertRectF.
     */
    private RectF getDisplayRect(RectF circleRect, RectF holdRect) {
        RectF result = new RectF();
        result.top = mix(circleRect.top, holdRect.top);
        result.left = mix(circleRect.left, holdRect.left);
        result.right = mix(circleRect.right, holdRect.right);
        result.bottom = mix(circleRect.bottom, holdRect.bottom);
        return convertRectF(result);
    }

    /**
     * The width blends from min to max, and the circle moves by 8% of the short screen side times
     * progress along the direction from the top-right corner toward the bottom centre. For
     * example, on a 1080×2400 screen at progress 1 the offsets are about 19 left and 84 down.
     */
    private RectF getTargetCircle(RectF initCircleRectF, float circleMinWidth, float circleMaxWidth, float per) {
        float mixWidth = circleMinWidth + (circleMaxWidth - circleMinWidth) * per;
        float verticalLen = Math.min(mScreenWidth, mScreenHeight) * 0.08f;
        float horizontalOffset = (verticalLen / (float) Math.hypot(mScreenWidth / 2f, mScreenHeight)) * mScreenWidth / 2f * per;
        float verticalOffset = (verticalLen / (float) Math.hypot(mScreenWidth / 2f, mScreenHeight)) * mScreenHeight * per;
        return getRect(mixWidth, mixWidth, initCircleRectF.right - horizontalOffset, initCircleRectF.top + verticalOffset);
    }

    /**
     * Hold needs full progress and either an existing hold or a horizontal velocity under twice
     * the screen density, so once held, velocity no longer releases it.
     */
    private boolean isToHoldState(float x, float y, float vX) {
        // to Hold status
        return getCirclePer(x, y) >= 1 && (mStatus == 1 || vX < 2 * DeviceConfig.getScreenDensity());
    }

    private float perFromVal(float value, float min, float max) {
        return perFromVal(value, min, max, false);
    }

    /**
     * Linear map with min giving 0 and max giving 1; only the bidirectional form clamps to [0,1].
     */
    private float perFromVal(float value, float min, float max, boolean bidir) {
        float mapVal = (value - min) / (max - min);
        return bidir ? Math.max(0, Math.min(1f, mapVal)) : mapVal;
    }

    private float getHoldCoef() {
        return isLandNotFold() ? 0.9f : 0.8f;
    }

    private float getActiveCoef() {
        return isLandNotFold() ? 0.55f : 0.363f;
    }

    /**
     * Measures distance from the top-right corner. Because the end bound is smaller than the start
     * bound, progress rises as the touch gets closer. For example, with H=2400 in portrait and a
     * distance of 1395.6, progress is 0.5. It is clamped at 0 only, so very close touches exceed 1
     * and grow the circle past its max width.
     */
    private float getCirclePer(float x, float y) {
        float startBound = mScreenHeight * getHoldCoef();
        float endBound = mScreenHeight * getActiveCoef();
        return Math.max(0, perFromVal((float) Math.hypot(mScreenWidth - x, y), startBound, endBound));
    }

    private void updateBackground(float radius, int color) {
        GradientDrawable smallBg = (GradientDrawable) mSmallViewContent.getBackground();
        if (smallBg != null) {
            smallBg.setColor(color);
            smallBg.setCornerRadius(radius);
        }
    }

    /**
     * Uses screen coordinates with inclusive edges.
     */
    private boolean isClickInsideViewGroup(float x, float y) {
        if (mSmallViewContent == null) {
            return false;
        }
        int[] location = new int[2];
        mSmallViewContent.getLocationOnScreen(location);
        int viewLeft = location[0];
        int viewTop = location[1];
        int viewRight = viewLeft + mSmallViewContent.getWidth();
        int viewBottom = viewTop + mSmallViewContent.getHeight();
        return x >= viewLeft && x <= viewRight && y >= viewTop && y <= viewBottom;
    }

    private int dpToPxFromRes(int dpId) {
        return getResources().getDimensionPixelSize(dpId);
    }

    /**
     * Setting mAnimCancel first makes late circle frames ignored. The change-state spring is
     * stopped only when requested, because startTopWindow lets it run on.
     */
    private void cancelAnim(boolean useAnimCancel) {
        mAnimCancel = true;
        if (mCircleAnim.isRunning()) {
            mCircleAnim.cancel();
        }
        if (mIconAnim.isRunning()) {
            mIconAnim.cancel();
        }
        if (mChangeStateAnim.isRunning() && useAnimCancel) {
            UiThread.INSTANCE.remove(mChangeStateAnim.getStartDelayRunnable());
            mChangeStateAnim.cancel();
        }
    }

    /**
     * Builds a rect from its right edge and top, rounding each edge to whole pixels.
     */
    private RectF getRect(float width, float height, float right, float top) {
        return new RectF(Math.round(right - width), Math.round(top), Math.round(right), Math.round(top + height));
    }

    /**
     * Only landscape on non-fold screens is remapped. For example, with rotation 1 and H=2400,
     * (100,50,140,90) becomes (2310,100,2350,140); other rotations pass through unchanged.
     */
    private RectF convertRectF(RectF rect) {
        if (isLandNotFold() && mLauncher != null) {
            if (mLauncher.getCurrentDisplayRotation() == 1) {
                // display rotation in landscape, position rotate 270 degree
                return new RectF(mScreenHeight - (rect.top + rect.height()), rect.left, mScreenHeight - (rect.top), rect.left + rect.width());
            } else if (mLauncher.getCurrentDisplayRotation() == 3) {
                // display rotation in landscape, position rotate 90 degree
                return new RectF(rect.top, mScreenWidth - (rect.right), rect.top + rect.height(), (mScreenWidth - (rect.right)) + rect.width());
            }
        }
        return rect;
    }

    /**
     * Rect.scale is called by reflection, and the rect is moved back to its original corner so
     * scaling is anchored at the top-left. For example, the default bounds at 0.25 become
     * (775,109,1045,541).
     */
    private RectF getFreeformRect(int[] rect) {
        if (rect == null || rect.length != 4) {
            Log.e(TAG, "getFreeformDisplay: rect is error");
            return new RectF();
        }
        Rect origin = new Rect(rect[0], rect[1], rect[2], rect[3]);
        int left = origin.left;
        int top = origin.top;
        Class<?>[] scaleClass = {float.class};
        Object[] scaleObject = {mFreeformMiniScale};
        ReflectUtils.invokeObject(Rect.class, origin, "scale", Rect.class, scaleClass, scaleObject);
        origin.offsetTo(left, top);
        return new RectF(origin.left, origin.top, origin.right, origin.bottom);
    }

    /**
     * Converts 0–1 float channels into an ARGB int with the given alpha, falling back when no
     * colour array is supplied.
     */
    private int convert(int colorBackUp, float alpha, float[] color) {
        if (color == null || color.length == 0) {
            return colorBackUp;
        }
        return Color.argb((int) (alpha * 255), (int) (color[0] * 255), (int) (color[1] * 255), (int) (color[2] * 255));
    }

    /**
     * The alpha never exceeds the colour's own alpha. For example, with a base alpha of 51, circle
     * alpha 1 gives 51 and circle alpha 0.1 gives 25.
     */
    private int convert(float alpha, int color) {
        int newAlpha = Color.alpha(color);
        int newRed = Color.red(color);
        int newGreen = Color.green(color);
        int newBlue = Color.blue(color);
        return Color.argb(Math.min((int) (alpha * 255), newAlpha), newRed, newGreen, newBlue);
    }

    /**
     * Blends each channel linearly with progress clamped to [0,1], and returns the first colour
     * unchanged when both colours are equal or progress is 0.
     */
    private int mixColor(int cx, int cy, float per) {
        if (cx == cy || per == 0f) {
            return cx;
        }
        per = Math.max(0f, Math.min(per, 1f));
        int alphaX = Color.alpha(cx);
        int redX = Color.red(cx);
        int greenX = Color.green(cx);
        int blueX = Color.blue(cx);
        int alphaY = Color.alpha(cy);
        int redY = Color.red(cy);
        int greenY = Color.green(cy);
        int blueY = Color.blue(cy);
        int alphaResult = (int) mix(alphaX, alphaY, per);
        int redResult = (int) mix(redX, redY, per);
        int greenResult = (int) mix(greenX, greenY, per);
        int blueResult = (int) mix(blueX, blueY, per);
        return Color.argb(alphaResult, redResult, greenResult, blueResult);
    }

    /**
     * Treats a locked keyguard or a display in the off state as screen off; it is false before
     * init sets mLauncher.
     */
    public boolean isScreenOff() {
        return mLauncher != null && (KeyguardStateListener.sInstance.isKeyguardLocked() || Utilities.getDisplayState(mLauncher) == Display.STATE_OFF);
    }

    /**
     * The icon width tracks where the circle width sits between its min and max, and the icon
     * stays centred on the circle; it is not clamped, so an oversized circle gives an oversized
     * icon.
     */
    private RectF getIconRectF(RectF circleRectF) {
        float per = perFromVal(circleRectF.width(), mCircleMinWidth, mCircleMaxWidth);
        float width = mix(mIconMinWidth, mIconMaxWidth, per);
        RectF result = getRect(width, width, circleRectF.centerX() + width / 2f, circleRectF.centerY() - width / 2f);
        return result;
    }

    /**
     * Only landscape on non-fold screens rotates the icon to match the display.
     */
    private float getIconRotation() {
        if (mIsLandscape && !Application.getInstance().isInFoldLargeScreen()) {
            return com.miui.home.recents.util.Utilities.transformSurfaceRotationToViewRotation(mLauncher.getCurrentDisplayRotation());
        }
        return 0f;
    }

    private float mix(float x, float y, float per) {
        return x * (1f - per) + y * per;
    }

    public float getTargetAppAlpha(boolean isInit) {
        return isInit ? 0f : 1f;
    }

    /**
     * The target ratio is 80% of the horizontal scale.
     */
    public float getTargetRatio(float scaleX) {
        return scaleX * 0.8f;
    }
}
