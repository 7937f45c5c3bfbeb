/*
 * Computes fling distances, durations and per-frame positions for a scroller, and changes the
 * window's preferred display mode to follow fling speed. initialize finds the window, display
 * modes and activity name, then loads friction, thresholds and an activity blacklist from the
 * optimization manager, and loads them again whenever the fling animation stub reports a config
 * change. A fling call records the start velocity and clock. Each later frame is gated by
 * interceptUpdate and then computed in normal mode (exponential velocity decay) or power mode
 * (cubic Bézier easing over the spline duration), with the result written into one reused result
 * object. Both modes read frame times through getAdjustedAnimationClockInNanos, which snaps them
 * to whole frame intervals, and both use the last two positions to damp one-pixel jumps.
 * Refresh-rate requests are posted to a main-looper handler and matched against rate tables parsed
 * once per process from a system property.
 */
package android.widget;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.MiuiScrollOptimizerStub;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtilsStub;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

import miui.hardware.input.overscroller.FlingEventReporter;
import miui.hardware.input.overscroller.ScrollerOptimizationConfig;
import miui.hardware.input.overscroller.ScrollerOptimizationManager;
import miui.os.DeviceFeature;

public class OverScrollerSplineOverScrollerStubImpl implements OverScrollerSplineOverScrollerStub {
    public static final String TAG = "SplineOverScroller";

    /**
     * Decay rate per second in v(t) = v0 * e^(friction * t). It must stay negative so that
     * velocity shrinks over time. Config loaded in normal mode replaces it.
     */
    private static final float DEFAULT_FRICTION = -2.1f;
    private float mFriction = DEFAULT_FRICTION;
    /**
     * Speed, in pixels per second, at which the decay model treats a fling as finished. It sets
     * the end point for both the fling duration and the fling distance.
     */
    private static final float DEFAULT_VELOCITY_THRESHOLD = 30.0f;
    private float mVelocityThreshold = DEFAULT_VELOCITY_THRESHOLD;
    private static final int DEFAULT_FLING_VELOCITY_THRESHOLD = 500;
    private int mFlingVelocityThreshold = DEFAULT_FLING_VELOCITY_THRESHOLD;
    /**
     * Mode 0 is the normal (decay) update and mode 1 is the power (Bézier) update. Any other value
     * disables interception.
     */
    private int mScrollerMode = 0;
    private ScrollerOptimizationManager mScrollerOptimizationManager;

    /**
     * These hold the result of the last computeDistanceAndDuration call, keyed by mVelocity, so
     * asking again for the same velocity does not recompute them.
     */
    private double mFlingDistance;
    private int mFlingDuration;
    private int mVelocity;

    /**
     * These store the app bounds at the last check, so setRefreshRate can tell when the window has
     * been resized and re-read the current display mode.
     */
    private int mWidth;
    private int mHeight;

    private Point mTempPoint;
    private Context mContext;
    private Display mDisplay;
    private Display.Mode mMode;
    private RefreshRateHandler mHandler;
    private boolean mIsNewPromotionEnable;
    private Display.Mode[] mModes;
    private Window mWindow;

    /**
     * These hold the process-wide cache of the refresh-rate property. Once the flag is set, a null
     * array means the dynamic refresh rate is off for the process.
     */
    private static boolean sHasGetProperty = false;
    private static int[] sRefreshRateList = null;
    private static int[] sRefreshRateSpeedLimits = null;

    /**
     * Requires a vertical scroller, an enabled stub and an activity that is not blacklisted.
     * mIsScrollY is checked first and is set only at the end of a full initialize, so an
     * early-returned initialize never reaches the unset stub.
     */
    public boolean isOptimizeEnable() {
        return mIsScrollY && mFlingAnimationStub.isOptimizeEnable() && !isActivityInBlackList();
    }

    /**
     * Inverts the decay distance d = v0 * (e^(f*t) - 1) / f to get t = ln(d*f/v0 + 1) / f, using
     * the velocity cached by the last fling distance or duration query. Example with v0 = 2000, f
     * = -2.1 and d = 500: ln(0.475) / -2.1 gives about 0.354 s, which returns 354 ms.
     */
    public int adjustDuration(int newDistance) {
        int duration = (int)(Math.log(Math.abs(newDistance/(double)mVelocity * mFriction + 1)) / mFriction * 1000);
        if (mScrollerOptimizationManager.isDebugEnable()) {
            Log.d(TAG, "adjustDuration: " + duration);
        }
        return Math.abs(duration);
    }

    public int getFlingVelocityThreshold() {
        return mFlingVelocityThreshold;
    }

    /**
     * The velocity-update clock is reset on every call, even when the cached values are reused, so
     * the next getUpdateVelocity measures its interval from zero.
     */
    private void computeDistanceAndDuration(int velocity) {
        mLastUpdateVelocityTime = 0;
        if (mVelocity == velocity) {
            return;
        }
        // Duration is the time for |v| * e^(f*t) to fall to the threshold. Example with v = 3000,
        // threshold 30 and f = -2.1: ln(0.01) / -2.1 gives about 2.19 s, so the duration is 2192
        // ms. The distance for the same values is |(3000 - 30) / -2.1|, about 1414 px.
        mFlingDuration = (int) Math.abs(Math.log(mVelocityThreshold / Math.abs(velocity)) / mFriction * 1000);
        mFlingDistance = Math.abs(getUpdateDistance(Math.abs(velocity), mVelocityThreshold));
        mVelocity = velocity;
        Log.d(TAG, "mFlingDuration: " + mFlingDuration + ",mFlingDistance: " + mFlingDistance + ",mVelocity: " + mVelocity);
    }

    /**
     * This is the integral of the exponential decay, which gives the signed displacement while
     * velocity changes from lastVelocity to currentVelocity. With a negative friction, a positive
     * fling that slows down yields a positive distance.
     */
    public double getUpdateDistance(float currentVelocity, float lastVelocity) {
        return (currentVelocity / mFriction) - (lastVelocity / mFriction);
    }

    public double getFlingDistance(int velocity) {
        computeDistanceAndDuration(velocity);
        return mFlingDistance;
    }

    /**
     * Each duration query also queues a fling event for this process name before using the cached
     * or newly computed values.
     */
    public int getFlingDuration(int velocity) {
        FlingEventReporter.getInstance().enqueueFlingEvent(Application.getProcessName(), 1);
        computeDistanceAndDuration(velocity);
        return mFlingDuration;
    }

    public int getScrollerMode() {
        return mScrollerMode;
    }

    /* SplineOverScroller Feature Begin*/
    private FlingAnimationStub mFlingAnimationStub;

    /**
     * This is 2 ms of slack added when counting elapsed frames, so a frame that lands just short
     * of a vsync boundary still counts as a full interval.
     */
    private static final long DO_FRAME_DURATION = 2000000;
    private int mInitialVelocity;
    /**
     * These are the last two positions and times in the current fling. The jump-damping check in
     * both update modes compares their step sizes.
     */
    private double mLastUpdateDistance;
    private double mPreLastUpdateDistance;
    private long mFlingStartTimeNanos;
    private long mAdjustedLastTimeInNanos;
    private long mLastAnimationTimeInNanos;
    private boolean mNeedUseAnimationTime = false;
    private long mLastUpdateTime;
    private long mPreLastUpdateTime;
    private boolean mIsScrollY = false;
    private float mRealTimeVelocity;
    private OverScrollerSplineOverScrollerStub.UpdateOptimizeResult mUpdateOptimizeResult;

    private long mLastUpdateVelocityTime;
    private String mActivityName;
    private ArrayList<String> mActivityBlackList = new ArrayList<>();

    /**
     * If the device feature is off or the context is null, the method returns before any state is
     * set, which leaves the optimization disabled. mContext must be assigned before getAppSize,
     * which reads its resources.
     */
    public void initialize(FlingAnimationStub flingAnimationStub, Context context, boolean isScrollY) {
        if (!DeviceFeature.SCROLLER_OPTIMIZATION_SUPPORT || context == null) {
            return;
        }
        mContext = context;
        mTempPoint = new Point();
        getAppSize(mTempPoint);
        mWidth = mTempPoint.x;
        mHeight = mTempPoint.y;
        mWindow = getCurrentWindow(context);
        mDisplay = mWindow != null ? mWindow.getWindowManager().getDefaultDisplay() : null;
        if (mDisplay != null) {
            mModes = mDisplay.getSupportedModes();
            mMode = mDisplay.getMode();
        }
        // The dynamic refresh rate needs both the parsed property tables and a display from an
        // activity window. A non-activity context has no window, so the feature stays off for it.
        mIsNewPromotionEnable = getNewPromotionConfig() && mDisplay != null;
        // The handler runs on the main looper, so the window attribute changes requested by
        // setRefreshRateByVelocity always happen on the main thread.
        mHandler = new RefreshRateHandler(Looper.getMainLooper(), this);
        if (context instanceof Activity) {
            ComponentName componentName = ((Activity) context).getComponentName();
            if (componentName != null) {
                mActivityName = componentName.getClassName();
            }
        }
        mFlingAnimationStub = flingAnimationStub;
        mIsScrollY = isScrollY;

        mUpdateOptimizeResult = new OverScrollerSplineOverScrollerStub.UpdateOptimizeResult();

        mScrollerOptimizationManager = ScrollerOptimizationManager.getInstance();
        // Step 1: When constructs OverScroller, loadAndUpdate config.
        loadAndUpdateConfigData();
        // Step 2: Register config changed callback to update config when config changed.
        if (mFlingAnimationStub instanceof FlingAnimationStubImpl) {
            ((FlingAnimationStubImpl) mFlingAnimationStub).registerConfigChangedListener(this::loadAndUpdateConfigData);
        }
    }

    /**
     * The output is zeroed first, so the caller sees 0 x 0 whenever resources, configuration or
     * app bounds are missing.
     */
    private void getAppSize(Point outSize) {
        outSize.x = 0;
        outSize.y = 0;
        Resources resources = mContext.getResources();
        if (resources == null) {
            return;
        }
        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            return;
        }
        final Rect bounds = configuration.windowConfiguration.getAppBounds();
        if (bounds != null){
            outSize.x = bounds.width();
            outSize.y = bounds.height();
        }
    }

    /**
     * Decays the velocity by e^(f * dt), where dt is the time since the previous call in seconds,
     * then stores the new time as the next baseline. Example with v = 2000, dt = 0.5 s and f =
     * -2.1: 2000 * e^(-1.05) gives about 700.
     */
    public float getUpdateVelocity(float velocity, long currentTimeNanos) {
        long deltaT = currentTimeNanos - mLastUpdateVelocityTime;
        float cVelocity = (float) (velocity * Math.exp(deltaT * 1.f / 1000000000 * mFriction));
        mLastUpdateVelocityTime = currentTimeNanos;
        return cVelocity;
    }

    /**
     * Resets the clock-adjustment state and the Bézier search index for a new fling. It does
     * nothing when the optimization is off.
     */
    public void fling(int start, int velocity, int min, int max, int over) {
        if (!isOptimizeEnable()) {
            return;
        }
        mInitialVelocity = velocity;
        mFlingStartTimeNanos = AnimationUtilsStub.getInstance().currentAnimationTimeNanos();
        mAdjustedLastTimeInNanos = 0;
        mLastAnimationTimeInNanos = 0;
        mNeedUseAnimationTime = false;
        tIndex = 0;
    }

    /**
     * Turns a raw animation time into one that advances in whole frame intervals from the previous
     * adjusted time, so fling samples stay evenly spaced. Calls off the main thread pass through
     * unchanged.
     */
    public long getAdjustedAnimationClockInNanos(long animationTimeInNanos) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return animationTimeInNanos;
        }
        int mFlingState = mFlingAnimationStub.getFlingFlag();
        // When no fling is active, both baselines follow the raw time, so the first fling frame
        // continues from a current value.
        if (mFlingState != 1) {
            mAdjustedLastTimeInNanos = animationTimeInNanos;
            mLastAnimationTimeInNanos = animationTimeInNanos;
            return animationTimeInNanos;
        }
        // Without the locked animation clock, the adjusted time is kept monotonic by never
        // returning a value below the previous one.
        if (!AnimationUtilsStub.getInstance().getAnimationClockLocked()) {
            Log.e(TAG, "unnecessary adjustClockInNanos, " + "timeInNanos = " + animationTimeInNanos);
            if (mAdjustedLastTimeInNanos < animationTimeInNanos) {
                mAdjustedLastTimeInNanos = animationTimeInNanos;
            }
            return mAdjustedLastTimeInNanos;
        }
        // Repeated calls within the same frame must agree, so they return the value already
        // computed for that raw time.
        if (mLastAnimationTimeInNanos > 0 && animationTimeInNanos == mLastAnimationTimeInNanos) {
            return mAdjustedLastTimeInNanos;
        }
        // This latch is set below when the last vsync time was not used by the previous frame.
        // After that, raw times are used until fling resets it.
        if (mNeedUseAnimationTime) {
            return animationTimeInNanos;
        }
        long lastVsyncTime = AnimationUtilsStub.getInstance().lastAnimationTimeNanos();
        if (mLastAnimationTimeInNanos > 0 && (lastVsyncTime != mLastAnimationTimeInNanos)
                && (animationTimeInNanos > mAdjustedLastTimeInNanos)) {
            mNeedUseAnimationTime = true;
            Log.e(TAG, "doFrame lastVsyncTime is not consume");
            return animationTimeInNanos;
        }
        long lastTimeInNanos = mAdjustedLastTimeInNanos;
        long currentFrameInterval = MiuiScrollOptimizerStub.getFrameInterval();

        // use the display refresh rate for the frame interval when it is at least 30fps
        if (MiuiScrollOptimizerStub.getFlingSpeed() != 1
                && AnimationUtilsStub.getInstance().getFrame() == 0) {
            // At 90 Hz, for example, the interval becomes 11,111,111 ns. Rates below 30 keep the
            // interval taken from the frame-interval source.
            float fps = OverScrollerSplineOverScrollerStubImpl.getRefreshRate();
            if (fps >= 30) {
                currentFrameInterval = (long) (1.0E9f / fps);
            }
        }
        // Example at 120 Hz (interval 8,333,333 ns): a frame 15 ms after the last vsync gives (15
        // + 2) / 8.33, which truncates to 2 frames, so the adjusted time moves forward by 16.67
        // ms. A result of zero is raised to one, so time always advances by at least one frame.
        int frameSkip = (int) ((animationTimeInNanos - lastVsyncTime + DO_FRAME_DURATION) / currentFrameInterval);
        frameSkip = frameSkip >= 1 ? frameSkip : 1;
        if (frameSkip > 2) {
            Log.w(TAG, "animation - " + (frameSkip - 1) + " frame Missed in app.");
        }
        long adjustedTimeInNanos = frameSkip * currentFrameInterval + lastTimeInNanos;
        // On the first adjusted frame of a fling there is no baseline to add intervals to, so the
        // raw time is used as the baseline.
        if (mAdjustedLastTimeInNanos == 0) {
            adjustedTimeInNanos = animationTimeInNanos;
        }
        mLastAnimationTimeInNanos = animationTimeInNanos;
        mAdjustedLastTimeInNanos = adjustedTimeInNanos;
        return adjustedTimeInNanos;
    }

    private static float getRefreshRate() {
        DisplayInfo displayInfo = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
        return displayInfo.getRefreshRate();
    }

    /**
     * Returns true only for modes 0 and 1 while the optimization is enabled. Any other mode leaves
     * the default update path in charge.
     */
    public boolean interceptUpdate() {
        if (isOptimizeEnable()) {
            int scrollerMode = getScrollerMode();
            if (scrollerMode == 0) {
                // Step 3: intercept update by miui optimize.
                return true;
            } else if (scrollerMode == 1) {
                // Step 3: intercept update by miui optimize.
                return true;
            }
        }
        return false;
    }

    /**
     * The same result instance is returned on every call, so its fields are overwritten by the
     * next update. The method returns null for modes other than 0 and 1.
     */
    public OverScrollerSplineOverScrollerStub.UpdateOptimizeResult updateByMiuiOptimize(int duration, float currVelocity, int start, int currentPosition, int splineDuration, int splineDistance) {
        int scrollerMode = getScrollerMode();
        if (scrollerMode == 0) {
            // Step 4: update by miui optimize result.
            mUpdateOptimizeResult.isUpdate = updateByMiuiOptimizeNormalMode(duration, currVelocity, start);
            if (mScrollerOptimizationManager.isDebugEnable()) {
                Log.i(TAG, "update normal mode result:" + mUpdateOptimizeResult.toString());
            }
            return mUpdateOptimizeResult;
        } else if (scrollerMode == 1) {
            // Step 4: update by miui optimize result.
            mUpdateOptimizeResult.isUpdate = updateByMiuiOptimizePowerMode(duration, start, splineDuration, splineDistance);
            if (mScrollerOptimizationManager.isDebugEnable()) {
                Log.i(TAG, "update power mode result:" + mUpdateOptimizeResult.toString());
            }
            return mUpdateOptimizeResult;
        }
        return null;
    }

    /**
     * Returns true while the fling should keep running. The result's position is marked valid only
     * when a new position was computed. Time is measured from fling start on the adjusted clock,
     * and duration is given in milliseconds.
     */
    boolean updateByMiuiOptimizeNormalMode(int duration, float currVelocity, int start) {
        long time = AnimationUtilsStub.getInstance().currentAnimationTimeNanos();
        long adjustedTime = getAdjustedAnimationClockInNanos(time);
        long currentTime = adjustedTime - mFlingStartTimeNanos;
        mUpdateOptimizeResult.isVelocityAndPositionValid = false;
        if (mScrollerOptimizationManager.isDebugEnable()) {
            Log.i(TAG, "update normal mode currentTime:" + currentTime + " duration:" + duration * 1000000L + " deltaTime:" + (currentTime - mLastUpdateTime));
        }
        // Before the start time the fling keeps going, but no position is produced. After the
        // duration ends it stops.
        if (currentTime <= 0) {
            return duration > 0;
        } else if (currentTime > duration * 1000000L) {
            return false;
        }
        float velocity = getUpdateVelocity(currVelocity, currentTime);
        double distance = getUpdateDistance(velocity, mInitialVelocity);
        int deltaLastUpdateDistance = (int)(Math.abs(Math.round(distance)) - Math.abs(Math.round(mLastUpdateDistance)));
        int deltaPreUpdateDistance = (int)(Math.abs(Math.round(mLastUpdateDistance)) - Math.abs(Math.round(mPreLastUpdateDistance)));
        float deltaLastUpdateTime = (currentTime - mLastUpdateTime) / (float)1e6;
        float deltaPreUpdateTime = (mLastUpdateTime - mPreLastUpdateTime) / (float)1e6;
        /*
            详细算法解释：distance改变公式是velocity改变公式的积分，连续变化不突变（现象是一样的）
                        即velocity改变值如果趋近于0，那么distance改变值如果不变或者也趋近于0
                        否则，说明velocity改变值不趋近于0，而distance改变值是velocity改变值的累计，可能会突变
                        因此当且仅当距离改变值的速率大于前一次距离改变值的速率，那么斜率变大，可能会有突变
                        这个时候需要限制突变值大小，突变通常是大于像素级的
        */
        if (deltaLastUpdateDistance/deltaLastUpdateTime > deltaPreUpdateDistance/deltaPreUpdateTime
                && (mPreLastUpdateDistance != 0 && deltaPreUpdateDistance > 1)
                && Math.abs(deltaLastUpdateDistance - deltaPreUpdateDistance) == 1) {
            // Smoothing example: earlier rounded positions 100 and 110 (a step of 10), then 121 (a
            // step of 11) over equal times. The new step is faster and differs by exactly 1, so
            // the position becomes 110 + min(10, 11) = 120. The velocity's sign decides whether
            // the step is added or subtracted.
            if (Math.signum(currVelocity) == 1) {
                distance = mLastUpdateDistance + Math.min(deltaPreUpdateDistance, deltaLastUpdateDistance);
            } else {
                distance = mLastUpdateDistance - Math.min(deltaPreUpdateDistance, deltaLastUpdateDistance);
            }
        }
        if (mScrollerOptimizationManager.isDebugEnable()) {
            Log.i(TAG, "distance:" + distance + "currVelocity:" + currVelocity + " velocity:" + velocity + " mInitialVelocity:" + mInitialVelocity);
        }
        // The history shifts only after the damped distance is known, so the next frame compares
        // against the position that was actually reported.
        mPreLastUpdateTime = mLastUpdateTime;
        mLastUpdateTime = currentTime;
        mPreLastUpdateDistance = mLastUpdateDistance;
        mLastUpdateDistance = distance;
        mUpdateOptimizeResult.currVelocity = velocity;
        mUpdateOptimizeResult.currentPosition = start + (int) Math.round(distance);
        mUpdateOptimizeResult.isVelocityAndPositionValid = true;
        return true;
    }

    /**
     * Normalizes elapsed milliseconds by the spline duration and maps the result through the
     * Bézier easing. velocityCoef is set to d/t, the average slope since the start. Past t = 1,
     * the distance is 0 and the coefficient is 1.
     */
    public double getUpdateDistance(long currentTime, long lastUpdateTime, int mSplineDuration, int mSplineDistance) {
        distanceCoef = 0.f;
        velocityCoef = 1.f;
        float t_sup = ((float)currentTime / (float)1e6) / (float)(mSplineDuration);
        float d_sup = 0.f;
        if (t_sup <= 1.f) {
            d_sup = getCubicBezier(t_sup);
            velocityCoef = d_sup / t_sup;
        }
        return mSplineDistance * d_sup;
    }

    float distanceCoef;
    float velocityCoef;

    /**
     * Runs once from initialize and again on every config change. Only mode 0 replaces friction,
     * thresholds and the blacklist. Other modes, or a null config, keep the previous values.
     */
    private void loadAndUpdateConfigData() {
        mScrollerMode = mScrollerOptimizationManager.getScrollerMode();
        if (mScrollerOptimizationManager.isDebugEnable()) {
            Log.i(TAG, "mScrollerMode:" + mScrollerMode);
        }
        if (mScrollerMode == 0) {
            // Step 5: update config data when normal mode.
            ScrollerOptimizationConfig mAppOptimizationConfig = mScrollerOptimizationManager.getAppOptimizationConfig();
            if (mScrollerOptimizationManager.isDebugEnable()) {
                Log.i(TAG, "appScrollerOptimizationConfig:" + mAppOptimizationConfig);
            }
            if (mAppOptimizationConfig != null) {
                mFriction = mAppOptimizationConfig.getFriction();
                mVelocityThreshold = mAppOptimizationConfig.getVelocityThreshold();
                mFlingVelocityThreshold = mAppOptimizationConfig.getFlingVelocityThreshold();
                mActivityBlackList = mAppOptimizationConfig.getActivityBlackList();
            }
        }
    }

    /**
     * The match is an exact comparison with the activity's full class name. Having no activity
     * name, or an empty list, never blocks.
     */
    private boolean isActivityInBlackList() {
        if (mActivityName == null || mActivityBlackList.isEmpty()) {
            return false;
        }
        return mActivityBlackList.contains(mActivityName);
    }

    /**
     * This is the same control flow as normal mode, but position and velocity come from the Bézier
     * curve over the spline duration and distance, not from exponential decay. Velocity is
     * requested before distance, so it reads the coefficient stored by the previous
     * getUpdateDistance call.
     */
    boolean updateByMiuiOptimizePowerMode(int duration, int start, int mSplineDuration, int mSplineDistance) {
        long time = AnimationUtilsStub.getInstance().currentAnimationTimeNanos();
        long adjustedTime = getAdjustedAnimationClockInNanos(time);
        long currentTime = adjustedTime - mFlingStartTimeNanos;
        mUpdateOptimizeResult.isVelocityAndPositionValid = false;
        if (currentTime <= 0) {
            return duration > 0;
        } else if (currentTime > duration * 1000000L) {
            return false;
        }
        float currVelocity = getUpdateVelocity(currentTime, mLastUpdateTime, mSplineDuration, mSplineDistance);
        double distance = getUpdateDistance(currentTime, mLastUpdateTime, mSplineDuration, mSplineDistance);
        int deltaLastUpdateDistance = (int)(Math.abs(Math.round(distance)) - Math.abs(Math.round(mLastUpdateDistance)));
        int deltaPreUpdateDistance = (int)(Math.abs(Math.round(mLastUpdateDistance)) - Math.abs(Math.round(mPreLastUpdateDistance)));
        float deltaLastUpdateTime = (currentTime - mLastUpdateTime) / (float)1e6;
        float deltaPreUpdateTime = (mLastUpdateTime - mPreLastUpdateTime) / (float)1e6;
        if (deltaLastUpdateDistance/deltaLastUpdateTime > deltaPreUpdateDistance/deltaPreUpdateTime
                && (mPreLastUpdateDistance != 0 && deltaPreUpdateDistance > 1)
                && Math.abs(deltaLastUpdateDistance - deltaPreUpdateDistance) == 1) {
            if (Math.signum(currVelocity) == 1) {
                distance = mLastUpdateDistance + Math.min(deltaPreUpdateDistance, deltaLastUpdateDistance);
            } else {
                distance = mLastUpdateDistance - Math.min(deltaPreUpdateDistance, deltaLastUpdateDistance);
            }
        }
        mPreLastUpdateTime = mLastUpdateTime;
        mLastUpdateTime = currentTime;
        mPreLastUpdateDistance = mLastUpdateDistance;
        mLastUpdateDistance = distance;
        mUpdateOptimizeResult.currVelocity = currVelocity;
        mUpdateOptimizeResult.currentPosition = start + (int) Math.round(distance);
        mUpdateOptimizeResult.isVelocityAndPositionValid = true;
        return true;
    }

    /**
     * Scales the spline's average speed (distance over duration in milliseconds) by the curve's
     * slope coefficient and converts it to per second. Example: coefficient 1.6, 1000 px over 800
     * ms gives 2000.
     */
    public float getUpdateVelocity(long currentTime, long lastUpdateTime, int mSplineDuration, int mSplineDistance) {
        return (velocityCoef * mSplineDistance / mSplineDuration) * 1000.0f;
    }

    private static final int ITERATION_SIZE = 4096;

    /**
     * The control points' x values rise from 0 to 1, so x(t) is monotonic and a forward search
     * over t can invert it.
     */
    private static final double[] P0 = {0.0, 0.0};
    private static final double[] P1 = {0.13, 0.50};
    private static final double[] P2 = {0.28, 1.0};
    private static final double[] P3 = {1.0, 1.0};
    private int tIndex = 0;

    /**
     * Inverts x(t) by stepping t in 1/4096 increments from the index cached on the previous frame,
     * since x only grows during a fling. The index is reset near x = 0 and after x reaches 0.99.
     * If no step reaches x, the last t tried (4095/4096) is used.
     */
    private float getCubicBezier(float x) {
        float t = 0;
        if (x <= 0.01) {
            tIndex = 0;
        }
        for (int i = tIndex; i < ITERATION_SIZE; i++) {
            t = i * 1.0f / (float)ITERATION_SIZE;
            double tempX = cubicBezierValue(t, P0[0], P1[0], P2[0], P3[0]);
            if (tempX >= x) {
                tIndex = i;
                break;
            }
        }
        double y = cubicBezierValue(t, P0[1], P1[1], P2[1], P3[1]);
        if (x >= 0.99) {
            tIndex = 0;
        }
        return (float)y;
    }

    // P0为起点坐标,P1、P2为控制点坐标,P3为终点坐标，一定范围内t值越大，越趋近真实点
    private double cubicBezierValue(double t, double P0, double P1, double P2, double P3) {
        // This is the Bernstein form of a cubic Bézier for one coordinate. Example: t = 0 returns
        // P0 and t = 1 returns P3.
        return Math.pow((1-t),3) * P0
                + Math.pow((1-t),2) * 3 * t * P1
                + (1-t) * 3 * Math.pow(t,2) * P2
                + Math.pow(t,3) * P3;
    }

    /*
    动态修改刷新率：根据滑动速度和系统配置的速度阈值选择刷新率
     */
    private int mCurrentRefreshRate = DEFAULT_CURRENT_REFRESH_RATE;
    /**
     * Only posts the velocity when the dynamic refresh rate is enabled. The velocity is boxed into
     * the message and cast back by the handler.
     */
    public void setRefreshRateByVelocity(float velocity) {
        if (mIsNewPromotionEnable) {
            Message msg = Message.obtain();
            msg.what = RefreshRateHandler.MSG_REFRESH_RATE;
            msg.obj = velocity;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Means no rate has been chosen yet. calculateRefreshRate treats it as always allowing the
     * first change.
     */
    private static final int DEFAULT_CURRENT_REFRESH_RATE = -1;
    private static final class RefreshRateHandler extends Handler {
        private final OverScrollerSplineOverScrollerStubImpl mSplineOverScroller;
        private static final int MSG_REFRESH_RATE = 1;

        public RefreshRateHandler(Looper looper, OverScrollerSplineOverScrollerStubImpl splineOverScroller) {
            super(looper);
            mSplineOverScroller = splineOverScroller;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_RATE: {
                    mSplineOverScroller.setRefreshRate((float) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The value -1 from calculateRefreshRate means no change is wanted. The rest needs display
     * modes and a window, because the change is applied through the window's preferred display
     * mode ID.
     */
    private void setRefreshRate(float velocity) {
        int refreshRate = calculateRefreshRate(velocity);
        if (refreshRate == -1) {
            return;
        }

        if (mModes == null || mModes.length == 0 || mWindow == null) {
            Log.d(TAG, "No displays found, so not set refresh rate");
            return;
        }

        WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
        int modeId = layoutParams.preferredDisplayModeId;
        if (modeId != 0) {
            // A nonzero preferred ID is used as a 1-based index into the supported modes. The
            // request is skipped when that mode is already within 1 Hz of the target.
            if (mModes.length >= modeId && Math.abs(mModes[modeId - 1].getRefreshRate() - refreshRate) < 1.0f) {
                Log.d(TAG, "The app has set the same refresh rate");
                return;
            }
        }
        getAppSize(mTempPoint);
        int width = mTempPoint.x;
        int height = mTempPoint.y;
        // After a resize, the current mode is re-read, so the search below matches the display's
        // current physical resolution.
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            mMode = mContext.getDisplay().getMode();
        }
        //Get the refresh rate based on app resolution
        for (Display.Mode mode : mModes) {
            if (mMode == null) {
                break;
            }
            if (mode.getPhysicalWidth() == mMode.getPhysicalWidth() && mode.getPhysicalHeight() == mMode.getPhysicalHeight()
                    && Math.abs(mode.getRefreshRate() - refreshRate) < 1.0f) {
                if (mScrollerOptimizationManager.isDebugEnable()) {
                    Log.d(TAG, "setRefreshRate = " + mode.getRefreshRate() + " ,modeID = " + mode.getModeId());
                }
                layoutParams.preferredDisplayModeId = mode.getModeId();
                mWindow.setAttributes(layoutParams);
                break;
            }
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, using the parent activity when
     * there is one. The visited set stops the loop if a base-context chain points back on itself.
     * It returns null for contexts without an activity.
     */
    private Window getCurrentWindow(Context context) {
        Activity activity = null;
        HashSet<Context> contextSet = new HashSet<>();
        Context modifyContext = context;
        while (modifyContext instanceof ContextWrapper) {
            if (modifyContext instanceof Activity) {
                activity = (Activity) modifyContext;
                if (activity.getParent() != null) {
                    activity = activity.getParent();
                }
                return activity.getWindow();
            }
            if (contextSet.contains(modifyContext)) {
                Log.d(TAG, "cycle when get activity name for " + modifyContext);
                break;
            }
            contextSet.add(modifyContext);
            modifyContext = ((ContextWrapper) modifyContext).getBaseContext();
        }
        return null;
    }

    /**
     * Parses the property once per process through the hidden SystemProperties class, which is
     * reached by reflection. The expected format is "rate,rate,...:limit,limit,..." with one more
     * rate than limits, for example "120,90,60:2000,800". The finally block sets the cache flag
     * even on failure, so a bad value disables the feature for good.
     */
    private static boolean getNewPromotionConfig() {
        if (sHasGetProperty) {
            return !(sRefreshRateList == null || sRefreshRateSpeedLimits == null);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            String refreshRateParams = (String) getMethod.invoke(null,"ro.vendor.mi_sf.new_dynamic_refresh_rate");

            String[] refreshRateParam = refreshRateParams.split(":");
            if (refreshRateParam.length != 2) {
                return false;
            }
            String[] refreshRates = refreshRateParam[0].split(",");
            String[] refreshRateSpeedLimits = refreshRateParam[1].split(",");

            if (refreshRateSpeedLimits.length != refreshRates.length - 1) {
                return false;
            }

            sRefreshRateList = new int[refreshRates.length];
            for (int i = 0; i < refreshRates.length; i++) {
                sRefreshRateList[i] = Integer.parseInt(refreshRates[i]);
            }

            sRefreshRateSpeedLimits = new int[refreshRateSpeedLimits.length];
            for (int i = 0; i < refreshRateSpeedLimits.length; i++) {
                sRefreshRateSpeedLimits[i] = Integer.parseInt(refreshRateSpeedLimits[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sRefreshRateList = null;
            sRefreshRateSpeedLimits = null;
            return false;
        } finally {
            Log.d(TAG, "dynamic params is " + !(sRefreshRateList == null || sRefreshRateSpeedLimits == null));
            sHasGetProperty = true;
        }
        return true;
    }

    /**
     * Returns a new target rate or -1. An unchanged velocity gives -1, and a zero velocity falls
     * back to the last listed rate. Otherwise the first speed limit the velocity exceeds selects
     * the rate at the same index.
     */
    private int calculateRefreshRate(float velocity) {

        if (mRealTimeVelocity == velocity) {
            return -1;
        }

        mRealTimeVelocity = velocity != 0f ? velocity : mRealTimeVelocity;
        int tempRefreshRate = sRefreshRateList[sRefreshRateList.length-1];

        if (velocity == 0f && mCurrentRefreshRate != tempRefreshRate) {
            mCurrentRefreshRate = tempRefreshRate;
            return tempRefreshRate;
        }
        for (int i = 0; i < sRefreshRateSpeedLimits.length; i++) {
            if (velocity > sRefreshRateSpeedLimits[i]) {
                tempRefreshRate = sRefreshRateList[i];
                break;
            }
        }
        // With rates [120, 90, 60] and limits [2000, 800], a velocity of 1000 selects 90. That
        // applies when coming down from 120. From 60 it gives -1, because rising is allowed only
        // straight from the last rate to the first, or when no rate has been set yet.
        if (tempRefreshRate < mCurrentRefreshRate
                || ((mCurrentRefreshRate == sRefreshRateList[sRefreshRateList.length - 1]) && tempRefreshRate == sRefreshRateList[0])
                || mCurrentRefreshRate == DEFAULT_CURRENT_REFRESH_RATE) {
            mCurrentRefreshRate = tempRefreshRate;
            return tempRefreshRate;
        }
        return -1;
    }
}
