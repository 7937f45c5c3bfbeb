/*
 * Drives a window-transition rectangle with a set of named spring bundles held by one
 * HyperSpringAnimation, covering position, size, aspect ratio, corner radius and alpha, and
 * reports each frame to registered listeners. A caller fills the start and target state through a
 * constructor, reset or initAnimByParams, may choose spring tuning with setAnimParamByType, and
 * then starts on the gesture or main looper. initAllAnimations seeds every bundle; the spring's
 * update callback then copies bundle values into the mCurrent fields before onUpdate rebuilds
 * mCurrentRect and the corner radii. The target can be moved mid-flight with updateEndRectF or
 * updateAllAnimValues, and end, cancel and retarget work is funnelled onto the looper held in
 * mLooperExecutor. copyCurrentAnimNextState forks a new instance one frame ahead that carries over
 * velocities and spring tuning.
 */
package com.miui.home.recents.util;

import android.animation.Animator;
import android.graphics.RectF;
import android.util.Log;
import android.view.Display;

import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.home.launcher.Application;
import com.miui.home.recents.RecentsModel;
import com.miui.home.recents.TouchInteractionService;
import com.miui.home.recents.TransitionAnimDurationHelper;
import com.miui.home.recents.anim.HyperSpringAnimation;
import com.miui.home.recents.anim.IValueCallBack;
import com.miui.home.recents.anim.SpringBundle;
import com.miui.launcher.utils.LooperExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RectFSpringAnim {
    /**
     * The tag includes hashCode so that logs from several instances running at once can be told
     * apart.
     */
    private final String TAG;
    private final float mAppLeashMaxBlurRadius;
    /**
     * The rect the springs start from. setStartRect replaces a non-positive size with
     * mDefaultRect, and modifyStartRectAccordingVelocity may nudge it just before start.
     */
    private final RectF mStartRect;
    /**
     * A copy of the target taken each time resetAnimValue runs, returned by getFirstTargetRect.
     */
    private final RectF mFirstEndRect;
    /**
     * The 100×100 fallback used whenever a start or target rect has zero or negative width or
     * height.
     */
    private final RectF mDefaultRect;
    /**
     * Holds the rect from the frame before the latest reported one; reset empties it.
     */
    private final RectF mPreviousRect;
    /**
     * Rebuilt from the current spring values on each reported frame; setStartRect also seeds it
     * with the raw start rect.
     */
    private final RectF mCurrentRect;
    /**
     * A plain ArrayList iterated in onUpdate, so update listeners must not be added or removed
     * from inside an onUpdate callback while that loop runs.
     */
    private final List<OnUpdateListener> mOnUpdateListeners;
    /**
     * Copy-on-write lists let listeners detach themselves while start, end or cancel notifications
     * are being delivered.
     */
    private final List<Animator.AnimatorListener> mAnimatorListeners;
    private final List<RectFSpringAnimListener> mRectFSpringAnimListeners;
    /**
     * Seven fixed bundles registered in this order by initSpringList. Their names are the keys
     * used with getValue, getBundle and setFinalPosition throughout this class.
     */
    private final SpringBundle mCenterXBundle;
    private final SpringBundle mCenterYBundle;
    private final SpringBundle mWidthBundle;
    private final SpringBundle mHeightBundle;
    private final SpringBundle mRatioBundle;
    private final SpringBundle mRadiusRatioBundle;
    private final SpringBundle mAlphaBundle;
    private RectF mTargetRect;
    private float mStartAlpha;
    private float mEndAlpha;
    private float mAppLeashStartBlurRadius;
    private float mAppLeashEndBlurRadius;
    private CornerRadii mCurCornerRadii;
    /**
     * Written on the gesture or main looper and read from other threads through isRunning and
     * isStart. It is volatile so those reads see the latest value.
     */
    private volatile boolean mAnimsStarted;
    /**
     * Set on forks made by copyCurrentAnimNextState, so the velocity nudge in
     * modifyStartRectAccordingVelocity is not applied on top of a start that is already one frame
     * ahead.
     */
    private boolean mAlreadyModifyStartRect;
    /**
     * The last type passed to setAnimParamByType or setAnimType. reset leaves it untouched, so it
     * carries over between runs of the same instance.
     */
    private AnimType mLastAminType;
    private HyperSpringAnimation mHyperSpringAnimation;
    /**
     * Cloned parameters whose start and end radii feed updateRadii. It stays null until reset
     * runs, so the no-argument constructor needs reset before any start or update.
     */
    private WindowAnimParams mSpringAnimParams;
    /**
     * Start velocities for each bundle, filled from VelocityParams or copied from another instance
     * by setVelocity, and consumed by initAllAnimations.
     */
    private float mLeftVelocity;
    private float mTopVelocity;
    private float mWidthVelocity;
    private float mHeightVelocity;
    private float mRatioVelocity;
    private float mRadiusRatioVelocity;
    private float mAlphaVelocity;
    /**
     * The latest values copied from the spring on each update; updateRect turns them into
     * mCurrentRect.
     */
    private float mCurrentCenterX;
    private float mCurrentCenterY;
    private float mCurrentWidth;
    private float mCurrentHeight;
    private float mCurrentRatio;
    private float mCurrentRadiusRatio;
    private float mCurrentAlpha;
    /**
     * Minimum visible change for each bundle. setAnimParamByType overrides the four geometric
     * ones, and reset restores the defaults.
     */
    private float mCenterXMinVisibleChange;
    private float mCenterYMinVisibleChange;
    private float mWidthMinVisibleChange;
    private float mHeightMinVisibleChange;
    private float mRadiusRatioMinVisibleChange;
    private float mRatioMinVisibleChange;
    /**
     * Corner radius expressed as a fraction of the rect diagonal, so the radius scales with the
     * rect as it grows or shrinks.
     */
    private float mStartRadiusRatio;
    private float mEndRadiusRatio;
    private float mAnimAcreageSize;
    private float mTargetAcreageSize;
    /**
     * Volatile flags set by endDirectly and by the cancel paths; reset clears both.
     */
    private volatile boolean mRequestEnd;
    private volatile boolean mRequestCancel;
    /**
     * When false, onUpdate stops reporting frames once an end has been requested.
     */
    private boolean mMoveToTargetRectWhenAnimEnd;
    private ICurrentRectCalculator mCurrentRectCalculator;
    private boolean mIsFromRecent;
    private boolean mIsOpenAnim;
    /**
     * True on an instance that has produced a fork through copyCurrentAnimNextState.
     * getPropertyVelocity then reads the bundle's property velocity instead of its plain velocity.
     */
    private boolean mIsCopyNextState;
    private volatile boolean mIsSplitLaunchAnimation;
    /**
     * 1001 selects width-based progress in getProgress; any other value selects area-based
     * progress.
     */
    private int mProgressCalculateType;
    private boolean mIsConnectRemote;
    /**
     * The type captured when a cancel is accepted. getCancelAnimType returns it, and the end
     * listener clears it.
     */
    private AnimType mCancelAnimType;

    /**
     * The looper that owns start, end, cancel and retarget work. startInGestureThread or
     * startInMainThread sets it, reStartAllAnim sets it lazily, and reset clears it.
     */
    private LooperExecutor mLooperExecutor;

    private int mIconXSpan;
    private int mIconYSpan;

    /**
     * Builds an idle instance with default values. Unlike the other constructor it does not call
     * reset, so mSpringAnimParams stays null until reset or initAnimByParams runs.
     */
    public RectFSpringAnim() {
        TAG = "RectFSpringAnim_" + hashCode();
        mAppLeashMaxBlurRadius = 100;
        mStartRect = new RectF();
        mFirstEndRect = new RectF();
        mTargetRect = new RectF();
        mDefaultRect = new RectF(0.0F, 0.0F, 100.0F, 100.0F);
        mStartAlpha = 1;
        mEndAlpha = 1;
        mAppLeashStartBlurRadius = 100;
        mAppLeashEndBlurRadius = 0f;
        mCurCornerRadii = new CornerRadii(0);
        mPreviousRect = new RectF();
        mCurrentRect = new RectF();
        mOnUpdateListeners = new ArrayList<>();
        mAnimatorListeners = new CopyOnWriteArrayList<>();
        mRectFSpringAnimListeners = new CopyOnWriteArrayList<>();
        mIconXSpan = 1;
        mIconYSpan = 1;
        mCenterXBundle = new SpringBundle("centerX");
        mCenterYBundle = new SpringBundle("centerY");
        mWidthBundle = new SpringBundle("Width");
        mHeightBundle = new SpringBundle("Height");
        mRatioBundle = new SpringBundle("Ratio");
        mRadiusRatioBundle = new SpringBundle("RadiusRatio");
        mAlphaBundle = new SpringBundle("Alpha");
        mHyperSpringAnimation = new HyperSpringAnimation(null);
        mCenterXMinVisibleChange = 0.1F;
        mCenterYMinVisibleChange = 0.1F;
        mWidthMinVisibleChange = 0.1F;
        mHeightMinVisibleChange = 0.1F;
        mRadiusRatioMinVisibleChange = 0.001F;
        mRatioMinVisibleChange = 0.001F;
        mMoveToTargetRectWhenAnimEnd = true;
        mProgressCalculateType = 1001;
        mIsConnectRemote = false;
        mCancelAnimType = null;
        // Bundles are registered before any reset, so reset's initSpringForce loop reaches all
        // seven of them.
        initSpringList();
        initListener();
    }

    /**
     * Applies the same defaults as the no-argument constructor, then applies windowAnimParams
     * through reset. reset clears the caller listener lists, but they are still empty at this
     * point.
     */
    public RectFSpringAnim(WindowAnimParams windowAnimParams) {
        TAG = "RectFSpringAnim_" + hashCode();
        mAppLeashMaxBlurRadius = 100;
        mStartRect = new RectF();
        mFirstEndRect = new RectF();
        mTargetRect = new RectF();
        mDefaultRect = new RectF(0.0F, 0.0F, 100.0F, 100.0F);
        mStartAlpha = 1;
        mEndAlpha = 1;
        mAppLeashStartBlurRadius = 100;
        mAppLeashEndBlurRadius = 0f;
        mCurCornerRadii = new CornerRadii(0);
        mPreviousRect = new RectF();
        mCurrentRect = new RectF();
        mOnUpdateListeners = new ArrayList<>();
        mAnimatorListeners = new CopyOnWriteArrayList<>();
        mRectFSpringAnimListeners = new CopyOnWriteArrayList<>();
        mIconXSpan = 1;
        mIconYSpan = 1;
        mCenterXBundle = new SpringBundle("centerX");
        mCenterYBundle = new SpringBundle("centerY");
        mWidthBundle = new SpringBundle("Width");
        mHeightBundle = new SpringBundle("Height");
        mRatioBundle = new SpringBundle("Ratio");
        mRadiusRatioBundle = new SpringBundle("RadiusRatio");
        mAlphaBundle = new SpringBundle("Alpha");
        mHyperSpringAnimation = new HyperSpringAnimation(null);
        mCenterXMinVisibleChange = 0.1F;
        mCenterYMinVisibleChange = 0.1F;
        mWidthMinVisibleChange = 0.1F;
        mHeightMinVisibleChange = 0.1F;
        mRadiusRatioMinVisibleChange = 0.001F;
        mRatioMinVisibleChange = 0.001F;
        mMoveToTargetRectWhenAnimEnd = true;
        mProgressCalculateType = 1001;
        mIsConnectRemote = false;
        mCancelAnimType = null;
        initSpringList();
        reset(windowAnimParams);
        initListener();
    }

    /**
     * A log summary of the rects and alphas as currently set.
     */
    public String getAnimParamsString() {
        return "RectFSpringAnim{"
                + "mStartRect=" + mStartRect
                + ", mTargetRect=" + mTargetRect
                + ", mStartAlpha=" + mStartAlpha
                + ", mEndAlpha=" + mEndAlpha
                + '}';
    }

    public boolean isAlreadyModifyStartRect() {
        return mAlreadyModifyStartRect;
    }

    public void setAlreadyModifyStartRect(boolean alreadyModifyStartRect) {
        mAlreadyModifyStartRect = alreadyModifyStartRect;
    }

    /**
     * Registers the seven core bundles with the spring; extra bundles join later through
     * insertSpringBundle.
     */
    private void initSpringList() {
        mHyperSpringAnimation.addSpringBundle(mCenterXBundle);
        mHyperSpringAnimation.addSpringBundle(mCenterYBundle);
        mHyperSpringAnimation.addSpringBundle(mWidthBundle);
        mHyperSpringAnimation.addSpringBundle(mHeightBundle);
        mHyperSpringAnimation.addSpringBundle(mRatioBundle);
        mHyperSpringAnimation.addSpringBundle(mRadiusRatioBundle);
        mHyperSpringAnimation.addSpringBundle(mAlphaBundle);
    }

    /**
     * Wires the spring's per-frame and end callbacks to this instance. It runs once per
     * construction, so reset never duplicates these callbacks.
     */
    private void initListener() {
        Log.i(TAG, "init");
        mHyperSpringAnimation.addUpdateListener((animation) -> {
            mCurrentCenterX = animation.getValue("centerX", 0f);
            mCurrentCenterY = animation.getValue("centerY", 0f);
            // Width and height are clamped at 0, so spring overshoot below zero never feeds a
            // negative size into updateRect.
            mCurrentWidth = Math.max(animation.getValue("Width", 0f), 0);
            mCurrentHeight = Math.max(animation.getValue("Height", 0f), 0);
            mCurrentRatio = animation.getValue("Ratio", 0f);
            mCurrentRadiusRatio = animation.getValue("RadiusRatio", 0f);
            mCurrentAlpha = animation.getValue("Alpha", 0f);
            // onUpdate runs only after all seven fields are refreshed, so the rect and radii it
            // builds all come from the same frame.
            onUpdate(animation);
        });
        mHyperSpringAnimation.addEndListener((animation, canceled) -> {
            Log.i(TAG, "TransitionTest MultiSpringDynamicAnimation on end. this=" + this);
            // The started flag is cleared before listeners run, so an isRunning or isStart check
            // inside them already sees the animation as stopped.
            changeAnimStart(false);
            for (Animator.AnimatorListener animatorListener : mAnimatorListeners) {
                // AnimatorListener callbacks receive null because no android Animator object
                // exists here.
                animatorListener.onAnimationEnd(null);
            }
            for (RectFSpringAnimListener rectFSpringAnimListener : mRectFSpringAnimListeners) {
                rectFSpringAnimListener.onAnimationEnd(this);
            }
            // Cleared last, so listeners can still read the cancel type through getCancelAnimType
            // during the end callbacks.
            mCancelAnimType = null;
        });
    }

    public void setInitialSkipTime(long kTime) {
        Log.d(TAG, "setInitialSkipTime:" + kTime);
        mHyperSpringAnimation.setInitialSkipTime(kTime);
    }

    private void changeAnimStart(boolean start) {
        Log.i(TAG, "changeAnimStart start=" + start);
        mAnimsStarted = start;
    }

    public void removeSpringBundle(String key) {
        mHyperSpringAnimation.removeSpringBundle(key);
    }

    /**
     * Adds one extra bundle under key and sets its start and end values. "SurfaceExtAlpha" runs
     * from 0 to 1. "appLeashBlurRadius" runs from 100 to 0 after OPEN_FROM_ELEMENT and from 0 to
     * 100 after any other last type. Other keys keep the bundle's own defaults.
     */
    public void insertSpringBundle(String key, boolean needReStartAnim) {
        Log.i(TAG, "insert alpha KEY_SURFACE_EXT_ALPHA needReStartAnim=" + needReStartAnim + " isRunning()=" + this.isRunning() + ", realEndstate=" + mHyperSpringAnimation.getRealEndState());
        SpringBundle bundle = new SpringBundle(key);
        switch (key) {
            case "SurfaceExtAlpha": {
                bundle.setStartValue(0).setFinalPosition(1).setMinimumVisibleChange(0.05f)
                    .setStartVelocity(0);
                break;
            }
            case "appLeashBlurRadius": {
                if (mLastAminType == AnimType.OPEN_FROM_ELEMENT) {
                    mAppLeashStartBlurRadius = 100;
                    mAppLeashEndBlurRadius = 0;
                } else {
                    mAppLeashStartBlurRadius = 0;
                    mAppLeashEndBlurRadius = 100;
                }
                bundle.setStartValue(mAppLeashStartBlurRadius).setFinalPosition(mAppLeashEndBlurRadius)
                    .setMinimumVisibleChange(0.05f).setStartVelocity(0);
                break;
            }
        }
        mHyperSpringAnimation.addSpringBundle(bundle);
        // Without a restart, the final position is forced to 0, overriding the end value set in
        // the switch. A "SurfaceExtAlpha" bundle then heads for 0 instead of 1.
        if (!needReStartAnim) {
            bundle.setFinalPosition(0);
        }

        // With no last type there is no tuning to apply. The bundle stays registered but untuned,
        // and end is not enabled.
        if (mLastAminType == null) {
            Log.e(TAG, "error insertSpringBundle  mLastAminType is null");
            return;
        }
        // Reapplies the tuning for the last type, so the new bundle receives whatever spring
        // parameters the provider returns for its key, alongside the rest.
        setAnimParamByType(mLastAminType);
        // While the spring is still moving, only the value threshold is copied into the bundle's
        // force. When the spring is idle and a restart is wanted, the animation is marked started
        // and the spring is started on the looper.
        if (isRunning() && !mHyperSpringAnimation.getRealEndState()) {
            bundle.getSpringForce().setValueThreshold(bundle.getValueThreshold());
        } else {
            if (needReStartAnim) {
                changeAnimStart(true);
                reStartAllAnim();
            } else {
                bundle.getSpringForce().setValueThreshold(bundle.getValueThreshold());
            }
        }
        setEndEnable(true);
    }

    /**
     * Starts the spring on mLooperExecutor, falling back to the gesture executor when none was
     * chosen yet. It runs inline when already on that looper and posts otherwise.
     */
    private void reStartAllAnim() {
        if (mLooperExecutor == null) {
            mLooperExecutor = TouchInteractionService.GESTURE_EXECUTOR;
        }
        if (mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
            mHyperSpringAnimation.start();
        } else {
            mLooperExecutor.execute(() -> {
                mHyperSpringAnimation.start();
            });
        }
    }

    public void setEndEnable(boolean end) {
        mHyperSpringAnimation.setEndEnable(end);
    }

    /**
     * Copies start and target geometry, radii and alphas from windowAnimParams; a null start rect
     * keeps the current mStartRect. It writes into mSpringAnimParams, so reset must have set that
     * field first.
     */
    private void resetAnimValue(WindowAnimParams windowAnimParams) {
        if (windowAnimParams.getStartRect() != null) {
            setStartRect(windowAnimParams.getStartRect());
        }
        mTargetRect.set(windowAnimParams.getTargetRect());
        // A target with zero or negative size would give a zero diagonal and a division by zero in
        // getRadiusRadio, so the 100×100 default is used instead.
        if (mTargetRect.height() <= 0 || mTargetRect.width() <= 0) {
            Log.i(TAG, "RectFSpringAnim: mTargetRect is error" + "   mTargetRect=" + mTargetRect);
            mTargetRect.set(mDefaultRect);
        }
        mFirstEndRect.set(mTargetRect);
        mSpringAnimParams.setStartRadii(windowAnimParams.getStartRadii());
        mSpringAnimParams.setEndRadii(windowAnimParams.getEndRadii());
        // Radii are stored as ratios of the diagonal, using the top-left corner only. For example,
        // a radius of 50 on a 300×400 rect, whose diagonal is 500, gives 0.1.
        mStartRadiusRatio = getRadiusRadio(mStartRect, windowAnimParams.getStartRadii().getRadiusTL());
        mEndRadiusRatio = getRadiusRadio(mTargetRect, windowAnimParams.getEndRadii().getRadiusTL());
        setStartAlpha(windowAnimParams.getStartAlpha());
        mEndAlpha = windowAnimParams.getEndAlpha();
    }

    public void reset(RectF startRect, RectF targetRect, float startRadius, float endRadius,
            float startAlpha, float endAlpha) {
        reset(new WindowAnimParams(startRect, targetRect, startRadius, endRadius, startAlpha, endAlpha));
    }

    /**
     * Prepares the instance for a new run: it clones the parameters, reloads geometry and
     * velocities, clears all three listener lists, zeroes the current values, clears the start,
     * end and cancel flags, and reinitialises every bundle's spring force. Listeners must
     * therefore be added after reset, and a start call is needed again because mLooperExecutor is
     * cleared.
     */
    public void reset(WindowAnimParams windowAnimParams) {
        Log.d(TAG, "reset: startRect=" + windowAnimParams.getStartRect() + ", targetRect=" + windowAnimParams.getTargetRect()
                + ", startRadius=" + Arrays.toString(windowAnimParams.getStartRadii().convertToAnimCornerRadii())
                + ", endRadius=" + Arrays.toString(windowAnimParams.getEndRadii().convertToAnimCornerRadii())
                + ", startAlpha=" + windowAnimParams.getStartAlpha() + ", endAlpha=" + windowAnimParams.getEndAlpha());
        mSpringAnimParams = windowAnimParams.clone();
        resetAnimValue(windowAnimParams);
        mCurCornerRadii.setCornerRadius(0);
        mLeftVelocity = windowAnimParams.getVelocityParams().getLeftVelocity();
        mTopVelocity = windowAnimParams.getVelocityParams().getTopVelocity();
        mWidthVelocity = windowAnimParams.getVelocityParams().getWidthVelocity();
        mHeightVelocity = windowAnimParams.getVelocityParams().getHeightVelocity();
        mRatioVelocity = windowAnimParams.getVelocityParams().getRatioVelocity();
        mAlphaVelocity = windowAnimParams.getVelocityParams().getAlphaVelocity();
        mRadiusRatioVelocity = windowAnimParams.getVelocityParams().getRadiusRatioVelocity();
        mPreviousRect.setEmpty();
        clearOnUpdateListener();
        clearAnimatorListener();
        clearRectFSpringAnimListener();
        mCurrentCenterX = 0;
        mCurrentCenterY = 0;
        mCurrentWidth = 0;
        mCurrentHeight = 0;
        mCurrentRatio = 0;
        mCurrentRadiusRatio = 0;
        mCurrentAlpha = 0;
        changeAnimStart(false);
        mRequestCancel = false;
        mRequestEnd = false;
        // Iterates the spring's whole map, so extra bundles added by insertSpringBundle are reset
        // as well as the seven core ones.
        for (Map.Entry<String, SpringBundle> entry : mHyperSpringAnimation.getSpringBundleMap().entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().initSpringForce();
            }
        }
        mCenterXMinVisibleChange = 0.1f;
        mCenterYMinVisibleChange = 0.1f;
        mWidthMinVisibleChange = 0.1f;
        mHeightMinVisibleChange = 0.1f;
        mRadiusRatioMinVisibleChange = 0.001f;
        mRatioMinVisibleChange = 0.001f;
        mIconXSpan = 1;
        mIconYSpan = 1;
        mMoveToTargetRectWhenAnimEnd = true;
        mLooperExecutor = null;
        mProgressCalculateType = 1001;
        mIsConnectRemote = false;
    }

    /**
     * Resets with the given parameters, then inserts any extra bundle keys without restarting.
     * insertSpringBundle uses the type left in mLastAminType, which reset does not clear.
     */
    public void initAnimByParams(WindowAnimParams windowAnimParams) {
        reset(windowAnimParams);
        VelocityParams velocityParams = windowAnimParams.getVelocityParams();
        mLeftVelocity = velocityParams.getLeftVelocity();
        mTopVelocity = velocityParams.getTopVelocity();
        mWidthVelocity = velocityParams.getWidthVelocity();
        mHeightVelocity = velocityParams.getHeightVelocity();
        mRatioVelocity = velocityParams.getRatioVelocity();
        mRadiusRatioVelocity = velocityParams.getRadiusRatioVelocity();
        mAlphaVelocity = velocityParams.getAlphaVelocity();

        if (windowAnimParams.getExtraSpringsBundles() != null) {
            windowAnimParams.getExtraSpringsBundles().forEach(springBundleKey -> insertSpringBundle(springBundleKey, false));
        }
    }

    public void setIsConnectRemote(boolean isConnectRemote) {
        mIsConnectRemote = isConnectRemote;
        Log.d(TAG, "setIsConnectRemote mIsConnectRemote:" + mIsConnectRemote);
    }

    public RectF getStartRect() {
        return mStartRect;
    }

    /**
     * 某些动画触发时，是先开始后结束的，需要缩放或移动，因此绘制的第一帧不一定是startRect，要取绘制之前的endRect.
     *
     * @return original target Rect
     */
    public RectF getFirstTargetRect() {
        return mFirstEndRect;
    }

    /**
     * Converts the stored ratio back to pixels against the start rect, which may have been nudged
     * since reset.
     */
    public float getStartRadius() {
        return getRadius(mStartRect, mStartRadiusRatio);
    }

    public float getStartAlpha() {
        return mStartAlpha;
    }

    public RectF getTargetRect() {
        return mTargetRect;
    }

    /**
     * Sets both the start rect and the current rect. Only mStartRect falls back to the default on
     * an invalid size; mCurrentRect keeps the raw value.
     */
    public void setStartRect(RectF rect) {
        Log.i(TAG, "setStartRect = " + rect, KtUtilsKt.newThrowableIfDebug());
        mStartRect.set(rect);
        mCurrentRect.set(rect);
        if (mStartRect.height() <= 0 || mStartRect.width() <= 0) {
            Log.e(TAG, "RectFSpringAnim: mStartRect is error" + "   mStartRect=" + mStartRect);
            mStartRect.set(mDefaultRect);
        }
    }

    /**
     * The ratio is computed from the rect passed in, not from mStartRect. An invalid rect that was
     * swapped for the default therefore still yields a ratio based on its original size.
     */
    public void setStartRectAndRadius(RectF rect, float startRadius) {
        setStartRect(rect);
        mStartRadiusRatio = getRadiusRadio(rect, startRadius);
    }

    public void setStartAlpha(float startAlpha) {
        mStartAlpha = startAlpha;
    }

    public int getProgressCalculateType() {
        return mProgressCalculateType;
    }

    /**
     * Creates a new instance that starts where this one would be one frame later. Each bundle is
     * advanced by one frame time and the rect is rebuilt from those values. The copy inherits this
     * instance's target, end radius, end alpha, velocities, spring tuning and progress type.
     */
    public RectFSpringAnim copyCurrentAnimNextState() {
        float refreshRate = 90.0F;
        Display display = RecentsModel.getInstance(Application.getLauncherApplication()).getDisplay();
        if (display != null) {
            refreshRate = display.getRefreshRate();
        }
        // Frame time in nanoseconds: at 90 Hz this is 1e9 / 90 ≈ 11,111,111, and at 120 Hz about
        // 8,333,333.
        long deltaTime = (long) (1E09F / refreshRate);
        float centerX = mHyperSpringAnimation.getBundle("centerX").getNextValue(deltaTime);
        float centerY = mHyperSpringAnimation.getBundle("centerY").getNextValue(deltaTime);
        float width = mHyperSpringAnimation.getBundle("Width").getNextValue(deltaTime);
        float height = mHyperSpringAnimation.getBundle("Height").getNextValue(deltaTime);
        float ratio = mHyperSpringAnimation.getBundle("Ratio").getNextValue(deltaTime);
        float radiusRatio = mHyperSpringAnimation.getBundle("RadiusRatio").getNextValue(deltaTime);
        float alpha = mHyperSpringAnimation.getBundle("Alpha").getNextValue(deltaTime);
        Log.i(TAG, "copy, get next value , centerX" + centerX + ", centerY" + centerY
                + ", width" + width + ", height" + height + ", ratio" + ratio
                + ", radiusRatio" + radiusRatio + ", alpha" + alpha
                + ", refreshRate" + refreshRate + ", time" + deltaTime);
        RectF nextRect = new RectF();
        updateRect(nextRect, centerX, centerY, width, height, ratio);
        // Marks this instance so that setVelocity on the copy reads property velocities, including
        // the radius-ratio and alpha ones.
        mIsCopyNextState = true;
        RectFSpringAnim result = copyCurrentAnimState(nextRect, new CornerRadii(getRadius(nextRect, radiusRatio)), alpha);
        // The copy's start rect is already one frame ahead, so modifyStartRectAccordingVelocity
        // must not nudge it again.
        result.setAlreadyModifyStartRect(true);
        return result;
    }

    /**
     * The copy is built through the reset constructor, so it starts with empty listener lists and
     * no looper. The caller adds listeners and starts it.
     */
    private RectFSpringAnim copyCurrentAnimState(RectF startRect, CornerRadii startRadii, float startAlpha) {
        Log.i(TAG, "copyCurrentAnimState");
        RectFSpringAnim checkSwipeGestureAnim = new RectFSpringAnim(new WindowAnimParams(
                startRect,
                mTargetRect,
                startRadii,
                new CornerRadii(getRadius(mTargetRect, mEndRadiusRatio)),
                startAlpha,
                mEndAlpha));
        checkSwipeGestureAnim.setVelocity(this);
        checkSwipeGestureAnim.mCenterXBundle.setDampingAndStiffness(mCenterXBundle.getDamping(), mCenterXBundle.getStiffness());
        checkSwipeGestureAnim.mCenterYBundle.setDampingAndStiffness(mCenterYBundle.getDamping(), mCenterYBundle.getStiffness());
        checkSwipeGestureAnim.mWidthBundle.setDampingAndStiffness(mWidthBundle.getDamping(), mWidthBundle.getStiffness());
        checkSwipeGestureAnim.mHeightBundle.setDampingAndStiffness(mHeightBundle.getDamping(), mHeightBundle.getStiffness());
        checkSwipeGestureAnim.mRatioBundle.setDampingAndStiffness(mRatioBundle.getDamping(), mRatioBundle.getStiffness());
        checkSwipeGestureAnim.mRadiusRatioBundle.setDampingAndStiffness(mRadiusRatioBundle.getDamping(), mRadiusRatioBundle.getStiffness());
        checkSwipeGestureAnim.mAlphaBundle.setDampingAndStiffness(mAlphaBundle.getDamping(), mAlphaBundle.getStiffness());
        checkSwipeGestureAnim.mProgressCalculateType = mProgressCalculateType;
        return checkSwipeGestureAnim;
    }

    /**
     * Writes into rect a box centred on the given point whose height/width equals currentRatio,
     * shortening whichever side is too long. With width 200, height 400 and ratio 1.5, the
     * measured ratio 2 is ≥ 1.5, so height becomes 300; centred at (500, 600) the rect is (400,
     * 450, 600, 750). With width 200, height 200 and ratio 2, width becomes 100 instead.
     */
    private void updateRect(RectF rect, float currentCenterX, float currentCenterY, float currentWidth, float currentHeight, float currentRatio) {
        float width = currentWidth;
        float height = currentHeight;
        float ratio = height / width;
        if (ratio >= currentRatio) {
            height = currentWidth * currentRatio;
        } else {
            width = currentHeight / currentRatio;
        }

        // Sizes keep a magnitude of at least 1 so the rect never collapses. A zero width falls
        // into the else branch and becomes -1.
        if (width > 0) {
            width = Math.max(1, width);
        } else {
            width = Math.min(-1, width);
        }

        if (height > 0) {
            height = Math.max(1, height);
        } else {
            height = Math.min(-1, height);
        }

        rect.left = currentCenterX - width / 2f;
        rect.top = currentCenterY - height / 2f;
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
    }

    /**
     * The radius divided by the rect diagonal; getRadius is the inverse.
     */
    private float getRadiusRadio(RectF rect, float radius) {
        return radius / getRectFDiagonal(rect);
    }

    private float getRadius(RectF rect, float radiusRatio) {
        return radiusRatio * getRectFDiagonal(rect);
    }

    /**
     * The Pythagorean diagonal; for a 300×400 rect it is 500.
     */
    private float getRectFDiagonal(RectF rect) {
        float width = rect.width();
        float height = rect.height();
        return (float) Math.sqrt(width * width + height * height);
    }

    public SpringBundle getSpringBundle(String key) {
        return mHyperSpringAnimation.getBundle(key);
    }

    /**
     * Copies the current velocities of the geometric bundles from another instance. Radius-ratio
     * and alpha velocities are taken only when the source produced a copy; otherwise the values
     * from reset remain. A null source is ignored.
     */
    public void setVelocity(RectFSpringAnim anim) {
        if (anim != null) {
            mLeftVelocity = anim.getPropertyVelocity("centerX");
            mTopVelocity = anim.getPropertyVelocity("centerY");
            mWidthVelocity = anim.getPropertyVelocity("Width");
            mHeightVelocity = anim.getPropertyVelocity("Height");
            mRatioVelocity = anim.getPropertyVelocity("Ratio");
            if (anim.mIsCopyNextState) {
                mRadiusRatioVelocity = anim.getPropertyVelocity("RadiusRatio");
                mAlphaVelocity = anim.getPropertyVelocity("Alpha");
            }
            Log.i(TAG, "setVelocity, mLeftVelocity = " + mLeftVelocity + ", mTopVelocity = " + mTopVelocity + ", mWidthVelocity = " + mWidthVelocity
                    + ", mHeightVelocity = " + mHeightVelocity + ", mRatioVelocity = " + mRatioVelocity + ", mIsCopyNextState = " + mIsCopyNextState
                    + ", mRadiusRatioVelocity = " + mRadiusRatioVelocity + ", mAlphaVelocity = " + mAlphaVelocity);
        }
    }

    /**
     * Returns 0 when no bundle has that key. Otherwise the velocity source depends on whether this
     * instance produced a copy.
     */
    public float getPropertyVelocity(String key) {
        float velocity = 0;
        SpringBundle bundle = getSpringBundle(key);
        if (bundle == null) {
            return velocity;
        }
        if (mIsCopyNextState) {
            velocity = bundle.getPropertyVelocity();
            Log.i(TAG, "getPropertyVelocity new, value = " + velocity);
        } else {
            velocity = bundle.getVelocity();
            Log.i(TAG, "getPropertyVelocity old, value = " + velocity);
        }

        // That exact value is treated as no usable velocity, and the bundle's plain velocity is
        // returned instead.
        if (velocity != 2.1474836E09F) {
            return velocity;
        } else {
            // 计算恢复
            return getInitVelocity(key);
        }
    }

    private float getInitVelocity(String key) {
        float velocity = 0;
        SpringBundle bundle = mHyperSpringAnimation.getBundle(key);
        if (bundle != null) {
            velocity = bundle.getVelocity();
        }
        return velocity;
    }

    /**
     * Sets only the five geometric velocities; the radius-ratio and alpha velocities keep their
     * current values. The new values take effect at the next start, when initAllAnimations seeds
     * the bundles.
     */
    public void setVelocity(float leftVelocity, float topVelocity, float widthVelocity, float heightVelocity, float ratioVelocity) {
        Log.i(TAG, "setVelocity leftVelocity = " + leftVelocity + ", topVelocity = " + topVelocity
                + ", widthVelocity = " + widthVelocity + ", heightVelocity = " + heightVelocity + ", ratioVelocity = " + ratioVelocity);
        mLeftVelocity = leftVelocity;
        mTopVelocity = topVelocity;
        mWidthVelocity = widthVelocity;
        mHeightVelocity = heightVelocity;
        mRatioVelocity = ratioVelocity;
    }

    private void setAnimParam(String key, float damping, float response) {
        setAnimParam(key, damping, response, 0.0F);
    }

    /**
     * The response is scaled by the global duration ratio and converted to stiffness before
     * reaching the bundle. Keys with no bundle are skipped silently.
     */
    private void setAnimParam(String key, float damping, float response, float impulse) {
        response = getModifyResponse(response);
        SpringBundle bundle = mHyperSpringAnimation.getBundle(key);
        if (bundle != null) {
            bundle.setDampingAndStiffnessAndImpulse(damping, SpringParamsProvider.Companion.calculateStiffFromResponse(response), impulse);
        }
    }

    private void updateAnimMinimumVisible(String key, float minimumVisibleChange) {
        SpringBundle bundle = mHyperSpringAnimation.getBundle(key);
        if (bundle != null) {
            bundle.setMinimumVisibleChange(minimumVisibleChange);
        }
    }

    public void setIsSplitLaunchAnimation(boolean isSplitLaunchAnimation) {
        mIsSplitLaunchAnimation = isSplitLaunchAnimation;
    }

    public boolean isSplitLaunchAnimation() {
        return mIsSplitLaunchAnimation;
    }

    /**
     * True until endDirectly or a cancel path sets its flag, and true again after reset.
     */
    public boolean isNotRequestEndOrCancel() {
        return !mRequestEnd && !mRequestCancel;
    }

    public AnimType getLastAminType() {
        return mLastAminType;
    }

    /**
     * Records the type and applies its tuning. Closing types enable end. Each spring parameter the
     * provider returns for this type and the current start and target rects is applied. The
     * geometric minimum visible changes are then set by group.
     */
    public void setAnimParamByType(AnimType animType) {
        mLastAminType = animType;
        Log.i(TAG, "setAnimParamByType = " + animType);
        if (animType == AnimType.CLOSE_TO_RECENTS || animType == AnimType.CLOSE_TO_WORLD_CIRCLE
                || animType == AnimType.CLOSE_TO_ELEMENT || (animType == AnimType.CLOSE_TO_HOME)
                || (animType == AnimType.CLOSE_FROM_FEED)) {
            setEndEnable(true);
        }
        for (SpringParamsProvider.SpringParam springParam : SpringParamsProvider.Companion.generateSpringBundlesByAnimType(animType, mStartRect, mTargetRect)) {
            setAnimParam(springParam.getKey(), springParam.getDamping(), springParam.getResponse());
        }
        switch (animType) {
            case START_FIRST_TASK:
            case APP_TO_APP:
                // These types use a 0.7 threshold on all four geometric bundles. The open types
                // use 0.4 for the centre and 1 for the size, and every other type uses 0.1.
                setMinimumVisibleChange(0.7F, 0.7F, 0.7F, 0.7F);
                break;
            case OPEN_FROM_HOME:
            case OPEN_FROM_ELEMENT:
            case OPEN_FROM_RECENTS:
                setMinimumVisibleChange(0.4F, 0.4F, 1, 1);
                break;
            default:
                setMinimumVisibleChange(0.1F, 0.1F, 0.1F, 0.1F);
                break;
        }
    }

    /**
     * Records the type without touching spring tuning.
     */
    public void setAnimType(AnimType animType) {
        mLastAminType = animType;
        Log.i(TAG, "setAnimType = " + animType);
    }

    public void addOnUpdateListener(OnUpdateListener onUpdateListener) {
        mOnUpdateListeners.add(onUpdateListener);
    }

    public void addAnimatorListener(Animator.AnimatorListener animatorListener) {
        mAnimatorListeners.add(animatorListener);
    }

    public void clearOnUpdateListener() {
        mOnUpdateListeners.clear();
    }

    public void clearAnimatorListener() {
        mAnimatorListeners.clear();
    }

    public void clearRectFSpringAnimListener() {
        Log.d(TAG, "clearRectFSpringAnimListener");
        mRectFSpringAnimListeners.clear();
    }

    /**
     * Overload for the listener type that receives this instance instead of null.
     */
    public void addAnimatorListener(RectFSpringAnimListener animatorListener) {
        Log.d(TAG, "addAnimatorListener");
        mRectFSpringAnimListeners.add(animatorListener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener animatorListener) {
        mAnimatorListeners.remove(animatorListener);
    }

    public void removeAnimatorListener(RectFSpringAnimListener animatorListener) {
        Log.d(TAG, "removeAnimatorListener");
        mRectFSpringAnimListeners.remove(animatorListener);
    }

    /**
     * An optional hook that maps mCurrentRect to the rect handed to update listeners on each
     * frame.
     */
    public void setCurrentRectCalculator(ICurrentRectCalculator currentRectCalculator) {
        mCurrentRectCalculator = currentRectCalculator;
    }

    public void clearCurrentRectCalculator() {
        mCurrentRectCalculator = null;
    }

    /**
     * Stores the four thresholds and pushes them into the existing bundles at once;
     * initAllAnimations reapplies them when starting.
     */
    public void setMinimumVisibleChange(float centerXMinVisibleChange, float centerYMinVisibleChange,
                                        float widthMinVisibleChange, float heightMinVisibleChange) {
        mCenterXMinVisibleChange = centerXMinVisibleChange;
        mCenterYMinVisibleChange = centerYMinVisibleChange;
        mWidthMinVisibleChange = widthMinVisibleChange;
        mHeightMinVisibleChange = heightMinVisibleChange;
        updateAnimMinimumVisible("centerX", mCenterXMinVisibleChange);
        updateAnimMinimumVisible("centerY", mCenterYMinVisibleChange);
        updateAnimMinimumVisible("Width", mWidthMinVisibleChange);
        updateAnimMinimumVisible("Height", mHeightMinVisibleChange);
    }

    /**
     * For example, a response of 0.4 with a duration ratio of 1.5 becomes 0.6 before conversion to
     * stiffness.
     */
    private float getModifyResponse(float response) {
        return response * TransitionAnimDurationHelper.getInstance().getAnimDurationRatio();
    }

    /**
     * 外界启动动画时，需要更新 velocity。这个时候，相当于，状态已经处于下一帧了。
     * 按初始速度把 StartRect 推进半帧，后续的逻辑都根据 StartRect的改变而改变。
     */
    private void modifyStartRectAccordingVelocity() {
        // Skipped once started, on forks that are already one frame ahead, and when no display is
        // known to supply a refresh rate.
        if (mAnimsStarted || isAlreadyModifyStartRect()
                || RecentsModel.getInstance(Application.getLauncherApplication()).getDisplay() == null) {
            return;
        }
        // Velocities are per second and frameTime is in milliseconds, so each value moves by
        // velocity / 1000 × frameTime / 2. At 60 Hz (16.67 ms), a left velocity of 1200 px/s
        // shifts the rect by 10 px.
        float frameTime = 1000 / RecentsModel.getInstance(Application.getLauncherApplication()).getDisplay().getRefreshRate();
        float mStartRectLeft = mStartRect.left + mLeftVelocity / 1000 * frameTime / 2;
        float mStartRectTop = mStartRect.top + mTopVelocity / 1000 * frameTime / 2;
        float mStartRectWidth = mStartRect.width() + mWidthVelocity / 1000 * frameTime / 2;
        float mStartRectHeight = mStartRect.height() + mHeightVelocity / 1000 * frameTime / 2;

        // Width and height are advanced separately from left and top, so the new right and bottom
        // are the shifted origin plus the new size.
        mStartRect.set(mStartRectLeft, mStartRectTop, mStartRectWidth + mStartRectLeft, mStartRectHeight + mStartRectTop);
    }

    /**
     * Seeds every bundle from the start state and its velocity toward the target, marks the
     * animation started and notifies start listeners. It must run before the spring starts.
     */
    private void initAllAnimations() {
        modifyStartRectAccordingVelocity();
        float startAcreageSize = mStartRect.width() * mStartRect.height();
        mTargetAcreageSize = mTargetRect.width() * mTargetRect.height();
        mAnimAcreageSize = Math.abs(mTargetAcreageSize - startAcreageSize);
        mCurrentCenterX = mStartRect.centerX();
        mCurrentCenterY = mStartRect.centerY();
        mCurrentWidth = mStartRect.width();
        mCurrentHeight = mStartRect.height();
        mCurrentRadiusRatio = mStartRadiusRatio;
        mCurrentAlpha = mStartAlpha;
        // The aspect ratio is height/width; an empty rect gives 0 instead of dividing by a zero
        // width.
        mCurrentRatio = mStartRect.isEmpty() ? 0 : mStartRect.height() / mStartRect.width();
        float endRatio = mTargetRect.isEmpty() ? 0 : mTargetRect.height() / mTargetRect.width();
        initAnimParamInner(mCenterXBundle, mCurrentCenterX, mLeftVelocity, mTargetRect.centerX(), mCenterXMinVisibleChange);
        initAnimParamInner(mCenterYBundle, mCurrentCenterY, mTopVelocity, mTargetRect.centerY(), mCenterYMinVisibleChange);
        initAnimParamInner(mWidthBundle, mCurrentWidth, mWidthVelocity, mTargetRect.width(), mWidthMinVisibleChange);
        initAnimParamInner(mHeightBundle, mCurrentHeight, mHeightVelocity, mTargetRect.height(), mHeightMinVisibleChange);
        initAnimParamInner(mRatioBundle, mCurrentRatio, mRatioVelocity, endRatio, mRatioMinVisibleChange);
        initAnimParamInner(mRadiusRatioBundle, mCurrentRadiusRatio, mRadiusRatioVelocity, mEndRadiusRatio, mRadiusRatioMinVisibleChange);
        initAnimParamInner(mAlphaBundle, mCurrentAlpha, mAlphaVelocity, mEndAlpha, 0.05F);
        // These are optional bundles: initAnimParamInner ignores null, so these calls do nothing
        // unless insertSpringBundle added the key. The surface alpha continues from its present
        // value and velocity toward mEndAlpha.
        initAnimParamInner(mHyperSpringAnimation.getBundle("SurfaceExtAlpha"),
                mHyperSpringAnimation.getValue("SurfaceExtAlpha", 0), getPropertyVelocity("SurfaceExtAlpha"), mEndAlpha, 0.05F);

        initAnimParamInner(mHyperSpringAnimation.getBundle("appLeashBlurRadius"),
                mAppLeashStartBlurRadius, 0, mAppLeashEndBlurRadius, 0.05F);
        // Start listeners are notified after the flag is set, so isStart returns true inside their
        // callbacks.
        changeAnimStart(true);

        for (Animator.AnimatorListener animatorListener : mAnimatorListeners) {
            animatorListener.onAnimationStart(null);
        }
        for (RectFSpringAnimListener rectFSpringAnimListener : mRectFSpringAnimListeners) {
            rectFSpringAnimListener.onAnimationStart(this);
        }
    }

    private void initAnimParamInner(SpringBundle springBundle, float startValue,
                                    float startVelocity, float endValue, float minimumVisibleChange) {
        if (springBundle == null) {
            return;
        }
        springBundle
                .setStartValue(startValue)
                .setStartVelocity(startVelocity)
                .setFinalPosition(endValue)
                .setMinimumVisibleChange(minimumVisibleChange);
    }

    /**
     * Chooses between the gesture and main executors based on the device's simple-animation
     * setting.
     */
    public static LooperExecutor getGestureAnimRunningExecutor() {
        return DeviceLevelUtils.isUseSimpleAnim() ? TouchInteractionService.GESTURE_EXECUTOR : TouchInteractionService.MAIN_THREAD_EXECUTOR;
    }

    /**
     * Picks the gesture looper for this run and starts there.
     */
    public void startInGestureThread() {
        Log.i(TAG, "startInGestureThread");
        mLooperExecutor = TouchInteractionService.GESTURE_EXECUTOR;
        startAllAnim();
    }

    public void startInMainThread() {
        Log.i(TAG, "startInMainThread");
        mLooperExecutor = TouchInteractionService.MAIN_THREAD_EXECUTOR;
        startAllAnim();
    }

    /**
     * Seeds the bundles on the calling thread, then starts the spring on the chosen looper, inline
     * if already on it.
     */
    private void startAllAnim() {
        initAllAnimations();
        if (mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
            mHyperSpringAnimation.start();
        } else {
            mLooperExecutor.execute(() -> {
                mHyperSpringAnimation.start();
            });
        }
    }

    /**
     * Requires mLooperExecutor to have been set by a start call, since reset clears it. It runs
     * endDirectly inline on that looper, or posts it.
     */
    public void end() {
        if (mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
            endDirectly();
        } else {
            mLooperExecutor.execute(this::endDirectly);
        }
    }

    /**
     * Always posts, even from the looper thread, then asks the spring to process a frame right
     * after the end request.
     */
    public void endAndDoFrame() {
        mLooperExecutor.execute(() -> {
            endDirectly();
            mHyperSpringAnimation.doFrameByLastTime();
        });
    }

    /**
     * Only a started animation can be asked to end. The request goes to the spring and sets
     * mRequestEnd, which onUpdate checks.
     */
    private void endDirectly() {
        if (mAnimsStarted) {
            mRequestEnd = true;
            Log.i(TAG, "endDirectly mRequestEnd end");
            mHyperSpringAnimation.setEndRequested(true);
        }
    }

    /**
     * Retargets on the looper thread. When there is no looper, or the caller is already on it, the
     * work runs inline.
     */
    public void updateEndRectF(RectF endRectF) {
        if (mLooperExecutor != null && mLooperExecutor.getHandler() != null
                && !mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
            mLooperExecutor.execute(() -> updateEndRectFDirectly(endRectF));
        } else {
            updateEndRectFDirectly(endRectF);
        }
    }

    /**
     * 更新动画的目标位置、圆角和透明度，并按需插入额外的 spring bundle。
     */
    public void updateAllAnimValues(RectF endRectF, CornerRadii endRadius, float startRadius, float endAlpha, AnimType animType, List<String> bundleKeyList) {
        // The same thread choice as updateEndRectF; inline calls also insert the extra bundles
        // immediately after the update.
        if (mLooperExecutor != null && mLooperExecutor.getHandler() != null
                && !mLooperExecutor.getHandler().getLooper().isCurrentThread()) {
            // When posted, the bundle insertion runs on the looper right after this update.
            mLooperExecutor.execute(() -> {
                updateAllAnimEndDirectly(endRectF, endRadius, startRadius, endAlpha, animType);
                if (bundleKeyList != null) {
                    bundleKeyList.forEach(springBundleKey -> insertSpringBundle(springBundleKey, false));
                }
            });
        } else {
            updateAllAnimEndDirectly(endRectF, endRadius, startRadius, endAlpha, animType);
            if (bundleKeyList != null) {
                bundleKeyList.forEach(springBundleKey -> insertSpringBundle(springBundleKey, false));
            }
        }
    }

    /**
     * Validates the inputs, then restarts the transition from the old target. The previous target
     * becomes the new start, the previous end radii become the start radii and the current alpha
     * becomes the start alpha. The type's tuning is then applied and the bundles are retargeted.
     */
    private void updateAllAnimEndDirectly(RectF endRectF, CornerRadii endRadius, float startRadius, float endAlpha, AnimType animType) {
        boolean infiniteNum = CheckDataUtils.isInValid(endRectF);
        // A null rect flagged as invalid becomes an empty rect, which resetAnimValue then replaces
        // with the 100×100 default.
        if (infiniteNum && endRectF == null) {
            endRectF = new RectF(0, 0, 0, 0);
        }
        // An invalid corner keeps the current proportion: the new radius is the current radius
        // ratio times the new rect's diagonal, or 0 when that ratio is itself invalid.
        if (CheckDataUtils.isCornerInvalid(endRadius)) {
            if (!CheckDataUtils.isInValid(mCurrentRadiusRatio)) {
                endRadius = new CornerRadii(getRadius(endRectF, mCurrentRadiusRatio));
            } else {
                endRadius = new CornerRadii(0);
            }
        }

        if (CheckDataUtils.isInValid(endAlpha)) {
            endAlpha = 1f;
        }

        // A copy of the old target is passed, so the new parameters do not share mTargetRect,
        // which resetAnimValue overwrites next.
        WindowAnimParams springAnimParams = new WindowAnimParams(
                new RectF(mTargetRect),
                endRectF,
                mSpringAnimParams.getEndRadii(),
                endRadius,
                mCurrentAlpha, endAlpha);
        resetAnimValue(springAnimParams);
        setAnimParamByType(animType);

        float startAcreageSize = mStartRect.width() * mStartRect.height();
        mTargetAcreageSize = mTargetRect.width() * mTargetRect.height();
        mAnimAcreageSize = Math.abs(mTargetAcreageSize - startAcreageSize);

        float endCenterX = mTargetRect.centerX();
        float endCenterY = mTargetRect.centerY();
        float endWidth = mTargetRect.width();
        float endHeight = mTargetRect.height();

        Log.i(TAG, "updateAllAnimEndDirectly, centerX = " + endCenterX + ", centerY = "
                + endCenterY + ", width = " + endWidth + ", height = " + endHeight + ", rectF = " + endRectF
                + ", radius = " + Arrays.toString(endRadius.convertToAnimCornerRadii()) + ", alpha = " + endAlpha);

        float endRatio = 0;
        if (!mTargetRect.isEmpty()) {
            endRatio = mTargetRect.height() / mTargetRect.width();
        }
        // The radius ratio is taken against the validated target, using the top-left corner only.
        float radiusRatio = getRadiusRadio(mTargetRect, endRadius.getRadiusTL());

        // While the spring moves, only the final positions change, so the motion continues from
        // its current velocity. Otherwise the values snap to the end and one frame is reported,
        // which onUpdate drops unless the animation is marked started.
        if (isRunning()) {
            mHyperSpringAnimation.setFinalPosition("centerX", endCenterX);
            mHyperSpringAnimation.setFinalPosition("centerY", endCenterY);
            mHyperSpringAnimation.setFinalPosition("Width", endWidth);
            mHyperSpringAnimation.setFinalPosition("Height", endHeight);
            mHyperSpringAnimation.setFinalPosition("Ratio", endRatio);
            mHyperSpringAnimation.setFinalPosition("RadiusRatio", radiusRatio);
            mHyperSpringAnimation.setFinalPosition("Alpha", endAlpha);
            mHyperSpringAnimation.setFinalPosition("SurfaceExtAlpha", endAlpha);
        } else {
            mCurrentCenterX = endCenterX;
            mCurrentCenterY = endCenterY;
            mCurrentWidth = endWidth;
            mCurrentHeight = endHeight;
            mCurrentRatio = endRatio;
            mCurrentRadiusRatio = radiusRatio;
            mCurrentAlpha = endAlpha;
            onUpdate(mHyperSpringAnimation);
        }
    }

    /**
     * Moves only the geometric targets. Radius ratio, alpha, the start rect and mFirstEndRect are
     * left alone, and the new target is not checked for an empty size.
     */
    private void updateEndRectFDirectly(RectF endRectF) {
        mTargetRect.set(endRectF);
        float endCenterX = endRectF.centerX();
        float endCenterY = endRectF.centerY();
        float endWidth = endRectF.width();
        float endHeight = endRectF.height();

        Log.i(TAG, "updateEndRectFDirectly, centerX = " + endCenterX + ", centerY = "
                + endCenterY + ", width = " + endWidth + ", height = " + endHeight + ", rectF = " + endRectF);

        // An empty target gives a ratio of 0 instead of dividing by a zero width.
        float endRatio = 0;
        if (!endRectF.isEmpty()) {
            endRatio = endRectF.height() / endRectF.width();
        }

        if (isRunning()) {
            mHyperSpringAnimation.setFinalPosition("centerX", endCenterX);
            mHyperSpringAnimation.setFinalPosition("centerY", endCenterY);
            mHyperSpringAnimation.setFinalPosition("Width", endWidth);
            mHyperSpringAnimation.setFinalPosition("Height", endHeight);
            mHyperSpringAnimation.setFinalPosition("Ratio", endRatio);
        } else {
            mCurrentCenterX = endCenterX;
            mCurrentCenterY = endCenterY;
            mCurrentWidth = endWidth;
            mCurrentHeight = endHeight;
            mCurrentRatio = endRatio;
            Log.i(TAG, "onUpdate mCurrentRect mCurrentRatio updateEndRectFDirectly = " + mCurrentRatio);
            onUpdate(mHyperSpringAnimation);
        }
    }

    public RectF getCurrentRectF() {
        return mCurrentRect;
    }

    /**
     * The pixel radius for the current frame, derived from the current rect's diagonal.
     */
    public float getCurrentRadius() {
        return getRadius(mCurrentRect, mCurrentRadiusRatio);
    }

    public float getCurrentRadiusRatio() {
        return mCurrentRadiusRatio;
    }

    public float getCurrentAlpha() {
        return mCurrentAlpha;
    }

    public void setMoveToTargetRectWhenAnimEnd(boolean moveToTargetRectWhenAnimEnd) {
        mMoveToTargetRectWhenAnimEnd = moveToTargetRectWhenAnimEnd;
    }

    public boolean isStart() {
        return mAnimsStarted;
    }

    /**
     * True only while the started flag is set and the spring itself reports running; after reset
     * or the end callback it is false.
     */
    public boolean isRunning() {
        return mAnimsStarted && mHyperSpringAnimation.isRunning();
    }

    /**
     * Queues the cancel on the looper so every cancel path runs on one thread, and does nothing if
     * no looper was chosen. End is enabled on every call. Only the first accepted call records the
     * cancel type, requests an end and, when cancelDirectly is true, notifies cancel listeners at
     * once.
     */
    public void cancel(boolean needReported, boolean cancelDirectly) {
        // cancel 逻辑，使用单线程执行， 保证所有 cancel 流程 在同一线程执行。
        if (mLooperExecutor != null) {
            mLooperExecutor.execute(()->{
                Log.i(TAG, "cancel mRequestCancel=" + mRequestCancel + " mLooperExecutor=" + mLooperExecutor);
                setEndEnable(true);
                if (mRequestCancel || mLooperExecutor == null) {
                    return;
                }

                mCancelAnimType = mLastAminType;
                mRequestCancel = true;
                end();
                if (cancelDirectly) {
                    cancelDirectly();
                }
            });
        }
    }

    /**
     * Behaves like the two-argument cancel with an immediate cancel notification, except that end
     * is enabled only when the cancel is accepted.
     */
    public void cancel() {
        if (mLooperExecutor != null) {
            mLooperExecutor.execute(()->{
                Log.i(TAG, "cancel mRequestCancel=" + mRequestCancel + " mLooperExecutor=" + mLooperExecutor);
                if (mRequestCancel || mLooperExecutor == null) {
                    return;
                }
                mCancelAnimType = mLastAminType;
                mRequestCancel = true;
                setEndEnable(true);
                end();
                cancelDirectly();
            });
        }
    }

    /**
     * Cancels the spring itself instead of requesting an end, then notifies cancel listeners.
     * Calls after the first accepted one do nothing.
     */
    public void cancelWithoutEnd() {
        if (mLooperExecutor != null) {
            mLooperExecutor.execute(()->{
                Log.i(TAG, "cancelWithoutEnd mRequestCancel=" + mRequestCancel + " mLooperExecutor=" + mLooperExecutor);
                if (mRequestCancel) {
                    return;
                }
                mCancelAnimType = mLastAminType;
                mRequestCancel = true;
                mHyperSpringAnimation.cancel();
                cancelDirectly();
            });
        }
    }

    /**
     * The type recorded at cancel time if there is one, otherwise the last type set.
     */
    public AnimType getCancelAnimType() {
        return mCancelAnimType == null ? mLastAminType : mCancelAnimType;
    }

    /**
     * Delivers cancel callbacks synchronously on the calling thread. It sets no flag, so calling
     * it directly does not stop the spring.
     */
    public void cancelDirectly() {
        for (Animator.AnimatorListener animatorListener : mAnimatorListeners) {
            animatorListener.onAnimationCancel(null);
        }
        for (RectFSpringAnimListener rectFSpringAnimListener : mRectFSpringAnimListeners) {
            rectFSpringAnimListener.onAnimationCancel(this);
        }
    }

    /**
     * Reports one frame. It is skipped unless the animation is started, and skipped after an end
     * request when the rect should not move to its target. Geometry is rebuilt only when at least
     * one update listener exists.
     */
    private void onUpdate(IValueCallBack iValueCallBack) {
        if (!mAnimsStarted || (isRequestEnd() && !mMoveToTargetRectWhenAnimEnd)) {
            MiuiHomeLog.debug(TAG, "onUpdate: return, mAnimsStarted=" + mAnimsStarted + ", isRequestEnd=" + isRequestEnd() + ", mMoveToTargetRectWhenAnimEnd=" + mMoveToTargetRectWhenAnimEnd);
            return;
        }
        if (!mOnUpdateListeners.isEmpty()) {
            // The previous rect is saved before mCurrentRect is rewritten.
            mPreviousRect.set(mCurrentRect);
            updateRect(mCurrentRect, mCurrentCenterX, mCurrentCenterY, mCurrentWidth, mCurrentHeight, mCurrentRatio);
            updateRadii();
            for (OnUpdateListener onUpdateListener : mOnUpdateListeners) {
                // Without a calculator each listener gets its own copy, so changes to it do not
                // touch mCurrentRect. The corner radii object passed is the same instance for all
                // listeners.
                RectF result = mCurrentRectCalculator != null  ? mCurrentRectCalculator.calculate(mCurrentRect) : new RectF(mCurrentRect);
                MiuiHomeLog.debug(TAG, "onUpdate: result=" + result + ", mCurrentAlpha=" + mCurrentAlpha);
                onUpdateListener.onUpdate(result, getProgress(), mCurCornerRadii, mCurrentAlpha, iValueCallBack);
            }
        }
    }

    /**
     * Interpolates all four corners by how far the current top-left radius lies between the start
     * and end top-left radii. For example, start 20, end 60 and current 40 give progress 0.5.
     * Equal start and end radii copy the end radii and avoid a division by zero.
     */
    private void updateRadii() {
        CornerRadii startRadii = mSpringAnimParams.getStartRadii();
        CornerRadii endRadii = mSpringAnimParams.getEndRadii();
        float endTopLeftRadius = endRadii.getRadiusTL();
        float startTopLeftRadius = startRadii.getRadiusTL();
        float delta = endTopLeftRadius - startTopLeftRadius;
        if (delta == 0) {
            mCurCornerRadii.set(endRadii);
        } else {
            float progress = (getRadius(mCurrentRect, mCurrentRadiusRatio) - startTopLeftRadius) / delta;
            mCurCornerRadii.interpolate(startRadii, endRadii, progress);
        }
    }

    /**
     * Progress for the current frame, using the instance's calculation type.
     */
    private float getProgress() {
        if (mProgressCalculateType == 1001) {
            return getWidthProgress(mTargetRect.width(), mStartRect.width(), mCurrentWidth);
        }
        return getAcreageProgress(mCurrentRect, mStartRect, mTargetRect);
    }

    /**
     * The static form of getProgress, for callers that hold rects instead of an instance.
     */
    public static float getRealProgress(RectF currentRect, RectF startRect, RectF targetRect, int progressCalculateType) {
        if (progressCalculateType == 1001) {
            return getWidthProgress(targetRect.width(), startRect.width(), currentRect.width());
        }
        return getAcreageProgress(currentRect, startRect, targetRect);
    }

    /**
     * Computes 1 minus the remaining area gap over the total area change. With start 100×100,
     * target 200×200 and current 150×150, this gives 1 − 17,500 / 30,000 ≈ 0.417. The result is
     * not clamped, so a rect further from the target than the start gives a negative value. No
     * area change gives 1.
     */
    private static float getAcreageProgress(RectF currentRect, RectF startRect, RectF targetRect) {
        float endAcreageSize = targetRect.width() * targetRect.height();
        float startAcreageSize = startRect.width() * startRect.height();
        float animAcreageSize = Math.abs(endAcreageSize - startAcreageSize);
        float progress = animAcreageSize > 0 ? 1.0f - Math.abs(currentRect.width() * currentRect.height() - endAcreageSize) / animAcreageSize : 1.0f;
        return progress;
    }

    /**
     * The fraction of the width change covered, clamped to 0..1. With start 100, end 300 and
     * current 200, it gives 100 / 200 = 0.5. Overshoot above both widths reads as 1 when growing
     * and 0 when shrinking; undershoot below both reads as 0 when growing and 1 when shrinking.
     * Equal start and end widths give 1.
     */
    public static float getWidthProgress(float endWidth, float startWidth, float currentWidth) {
        float progress = 0;
        float diff = Math.abs(endWidth - startWidth);
        if (currentWidth > startWidth && currentWidth > endWidth) {
            progress = endWidth > startWidth ? 1.0f : 0f;
        } else if (currentWidth < startWidth && currentWidth < endWidth) {
            progress = endWidth > startWidth ? 0f : 1.0f;
        } else {
            progress = diff != 0 ? Math.abs(currentWidth - startWidth) / diff : 1.0f;
        }
        progress = progress > 1.0f ? 1.0f : progress;
        progress = progress < 0.0f ? 0.0f : progress;
        return progress;
    }

    public boolean isRequestEnd() {
        return mRequestEnd;
    }

    public boolean isRequestCancel() {
        return mRequestCancel;
    }

    public boolean isOpenAnim() {
        return mIsOpenAnim;
    }

    public boolean isFromRecent() {
        return mIsFromRecent;
    }

    public void setIsFromRecent(boolean isFromRecent) {
        mIsFromRecent = isFromRecent;
    }

    public void setIsOpenAnim(boolean isOpenAnim) {
        mIsOpenAnim = isOpenAnim;
    }

    /**
     * Transition kinds. setAnimParamByType uses them to choose spring tuning and thresholds, and
     * insertSpringBundle checks OPEN_FROM_ELEMENT to choose the blur direction.
     */
    public enum AnimType {
        OPEN_FROM_HOME,
        OPEN_FROM_ELEMENT,
        OPEN_FROM_RECENTS,
        CLOSE_TO_RECENTS,
        CLOSE_TO_HOME,
        CLOSE_TO_HOME_CENTER,
        CLOSE_TO_ELEMENT,
        CLOSE_FROM_FEED,
        APP_TO_APP,
        START_FIRST_TASK,
        CLOSE_TO_DRAG,
        CLOSE_TO_WORLD_CIRCLE,
        CIRCLE_SMALL_VIEW,
        CLOSE_TO_SMALL_WINDOW,
        CLOSE_TO_SMALL_WINDOW_ROTATE,
        CLOSE_TO_ASSISTANT,
    }

    /**
     * Receives each frame's rect, the progress (clamped to 0..1 when width-based), the shared
     * corner radii, the alpha and the spring as a value source.
     */
    public interface OnUpdateListener {
        void onUpdate(RectF currentRect, float progress,
                      CornerRadii cornerRadii, float alpha, IValueCallBack iValueCallBack);
    }

    /**
     * The hook installed by setCurrentRectCalculator and applied to mCurrentRect before each
     * listener call.
     */
    public interface ICurrentRectCalculator {
        RectF calculate(RectF currentRect);
    }

    /**
     * Every callback defaults to a no-op, so implementers override only the ones they need.
     */
    public interface RectFSpringAnimListener {
        default void onAnimationStart(RectFSpringAnim rectFSpringAnim) {
        }

        default void onAnimationEnd(RectFSpringAnim rectFSpringAnim) {
        }

        default void onAnimationCancel(RectFSpringAnim rectFSpringAnim) {
        }
    }

    /**
     * Declares no methods.
     */
    public interface RectFSpringUserCallBack {
    }

}
