/*
 * Adjusts the vertical fling velocity given to a scroller, using tuning values from a
 * scroller-optimization manager and reloading them when that manager reports a config change.
 * initialize() loads the config and registers a listener. While a fling runs (flag set to 1
 * through setFlingFlag), a config change is only marked pending, and it is applied when the flag
 * returns to 0, so tuning values never change during a fling. getOptimizeOfVelocityY() scales the
 * velocity, adds a boost when flywheel() reports a quick repeat fling, and caps the result at the
 * configured maximum. abortAnimation() and flywheel() share an abort counter and a timestamp that
 * decide whether the boost applies.
 */
package android.widget;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;
import android.view.animation.AnimationUtils;

import miui.hardware.input.overscroller.ScrollerOptimizationConfig;
import miui.hardware.input.overscroller.ScrollerOptimizationManager;
import miui.os.DeviceFeature;

public class FlingAnimationStubImpl implements FlingAnimationStub{

    /**
     * Callback that runs at the start of each config reload, before any new value is read.
     */
    interface ConfigDataChangedListener {
        public void onConfigChanged();
    }

    private static final String TAG = "FlingAnimationStubImpl";
    private boolean mIsOptimizeEnable = false;
    private boolean mIsInitSuccess = false;
    private static final boolean DEFAULT_FLYWHEEL = true;
    private boolean mFlywheel = DEFAULT_FLYWHEEL;
    private static final int DEFAULT_FLYWHEEL_TIME_INTERVAL_THRESHOLD = 500;
    private int mFlywheelTimeIntervalThreshold = DEFAULT_FLYWHEEL_TIME_INTERVAL_THRESHOLD;
    private static final int DEFAULT_FLYWHEEL_VELOCITY_THRESHOLD1 = 3000;
    private int mFlywheelVelocityThreshold1 = DEFAULT_FLYWHEEL_VELOCITY_THRESHOLD1;
    private static final int DEFAULT_FLYWHEEL_VELOCITY_THRESHOLD2 = 1000;
    private int mFlywheelVelocityThreshold2 = DEFAULT_FLYWHEEL_VELOCITY_THRESHOLD2;
    private static final double DEFAULT_FLYWHEEL_PARAM1 = 0.0005;
    private double mFlywheelParam1 = DEFAULT_FLYWHEEL_PARAM1;
    private static final double DEFAULT_FLYWHEEL_PARAM2 = 1.8;
    private double mFlywheelParam2 = DEFAULT_FLYWHEEL_PARAM2;
    private static final int DEFAULT_FLYWHEEL_PARAM3 = 15000;
    private int mFlywheelParam3 = DEFAULT_FLYWHEEL_PARAM3;
    private static final double DEFAULT_FLING_VELOCITY_SCALED = 1.0;
    private double mFlingVelocityScaled = DEFAULT_FLING_VELOCITY_SCALED;
    private static final int DEFAULT_FLING_VELOCITY_MAXIMUM = 21000;
    private int mFlingVelocityMaximum = DEFAULT_FLING_VELOCITY_MAXIMUM;
    private ScrollerOptimizationManager mScrollerOptimizationManager;
    private ScrollerOptimizationConfig mAppOptimizationConfig;
    private ConfigDataChangedListener mConfigDataChangedListener;
    /**
     * Last value passed to setFlingFlag; only 0 and 1 change the fling state, and any other value
     * is just stored.
     */
    private int mFlingFlag = 0;
    private boolean mIsFling = false;
    /**
     * Set when a config change arrives during a fling; every reload clears it.
     */
    private boolean mShouldUpdateConfig = false;
    private int mScrollerMode = 0;
    /**
     * Animation-clock time of the last flywheel() call that passed the abort check; it starts at
     * 0, so the first call measures from the clock's origin.
     */
    private long mFlywheelStamp;
    private int mScrollerOptimizationDebug = 0;
    /**
     * Counts abortAnimation() calls since the last flywheel() call, which resets it to 0.
     */
    private int mAbortAnimationCount = 0;

    ScrollerOptimizationManager.ConfigChangedListener mConfigChangedListener;

    public void initialize(Context context) {
        // Without device support or a context, nothing is loaded and mIsInitSuccess stays false,
        // so isOptimizeEnable() returns false for the life of this object.
        if(!DeviceFeature.SCROLLER_OPTIMIZATION_SUPPORT || context == null){
            return;
        }
        mIsInitSuccess = true;
        mScrollerOptimizationDebug = SystemProperties.getInt("sys.scrolleroptimization.debug", 0);
        mScrollerOptimizationManager = ScrollerOptimizationManager.getInstance();
        loadAndUpdateConfigData();
        // A change that arrives during a fling is deferred; setFlingFlag(0) applies it when the
        // fling ends.
        mConfigChangedListener = () -> {
            if(mIsFling){
                mShouldUpdateConfig = true;
            } else {
                loadAndUpdateConfigData();
            }
        };
        mScrollerOptimizationManager.registerConfigChangedListener(mConfigChangedListener);
    }

    public void setFlingFlag(int flingFlag) {
        mFlingFlag = flingFlag;
        // While optimization is disabled the fling state is not tracked, so a config update
        // is applied as soon as it arrives.
        if(!isOptimizeEnable()) {
            return;
        }
        // Only a change of state acts: 0 ends a running fling and applies any deferred config, and
        // 1 starts a fling.
        if (mIsFling && flingFlag == 0) {
            mIsFling = false;
            if (mShouldUpdateConfig) {
                loadAndUpdateConfigData();
            }
        } else if (!mIsFling && flingFlag == 1) {
            mIsFling = true;
        }
    }

    @Override
    public int getFlingFlag() {
        return mFlingFlag;
    }

    private void loadAndUpdateConfigData() {
        // The callback runs before the new values are loaded, so getters called from it still
        // return the old values.
        if(mConfigDataChangedListener != null) {
            mConfigDataChangedListener.onConfigChanged();
        }
        mShouldUpdateConfig = false;
        mScrollerMode = mScrollerOptimizationManager.getScrollerMode();
        if(mScrollerOptimizationManager.isDebugEnable()) {
            Log.i(TAG, "mScrollerMode:" + mScrollerMode);
        }
        // 0: per-app config, 1: force enable, -1: force disable
        if(mScrollerMode == 0) {
            mAppOptimizationConfig = mScrollerOptimizationManager.getAppOptimizationConfig();
            if (mScrollerOptimizationDebug != 0) {
                Log.i(TAG, "appScrollerOptimizationConfig:" + mAppOptimizationConfig);
            }
            // A missing per-app config turns optimization off but keeps the tuning values from the
            // previous load.
            if (mAppOptimizationConfig != null) {
                mIsOptimizeEnable = mAppOptimizationConfig.getIsOptimizeEnable() == 1 ? true : false;
                mFlywheel = (mAppOptimizationConfig.getFlywheel() == 1) ? true : false;
                mFlywheelTimeIntervalThreshold = mAppOptimizationConfig.getFlywheelTimeIntervalThreshold();
                mFlywheelVelocityThreshold1 = mAppOptimizationConfig.getFlywheelVelocityThreshold1();
                mFlywheelVelocityThreshold2 = mAppOptimizationConfig.getFlywheelVelocityThreshold2();
                mFlywheelParam1 = mAppOptimizationConfig.getFlywheelParam1();
                mFlywheelParam2 = mAppOptimizationConfig.getFlywheelParam2();
                mFlywheelParam3 = mAppOptimizationConfig.getFlywheelParam3();
                mFlingVelocityScaled = mAppOptimizationConfig.getFlingVelocityScaled();
                mFlingVelocityMaximum = mAppOptimizationConfig.getFlingVelocityMaximum();
            } else {
                mIsOptimizeEnable = false;
            }
        } else if(mScrollerMode == 1) {
            mIsOptimizeEnable = true;
        } else if(mScrollerMode == -1) {
            mIsOptimizeEnable = false;
        }
    }

    @Override
    public boolean isOptimizeEnable() {
        // Needs both a successful initialize() and a config that enables optimization.
        return mIsOptimizeEnable && mIsInitSuccess;
    }

    /**
     * Ends the fling state, which applies any deferred config, and counts the abort for the next
     * flywheel() check.
     */
    public void abortAnimation() {
        //fling动画结束flag置0
        setFlingFlag(0);
        mAbortAnimationCount++;
    }

    /**
     * Returns true when flywheel is on, at most one abort happened since the previous call, and
     * this call comes less than mFlywheelTimeIntervalThreshold ms after the last call that passed
     * the abort check. A cancelled call still resets the count but keeps the old timestamp. With
     * the default 500, calls at 1000 and 1300 ms give 300 < 500, so the second call returns true.
     */
    public boolean flywheel () {
        if(!mFlywheel) {
            return false;
        }
        // More than one abortAnimation() since the last check cancels flywheel
        boolean cancelLocalFlywheel = false;
        if(mAbortAnimationCount > 1) {
            cancelLocalFlywheel = true;
        }
        mAbortAnimationCount = 0;
        if(cancelLocalFlywheel) {
            return false;
        }
        long tempStamp = AnimationUtils.currentAnimationTimeMillis() - mFlywheelStamp;
        mFlywheelStamp = AnimationUtils.currentAnimationTimeMillis();
        return (tempStamp < mFlywheelTimeIntervalThreshold);
    }

    public int getFlywheelVelocityThreshold() {
        return mFlywheelVelocityThreshold1;
    }

    public int getTouchFlywheelVelocityThreshold() {
        return mFlywheelVelocityThreshold2;
    }

    public double getFlywheelParam1() {
        return mFlywheelParam1;
    }

    public double getFlywheelParam2() {
        return mFlywheelParam2;
    }

    public int getFlywheelParam3() {
        return mFlywheelParam3;
    }

    public double getFlingVelocityScaled() {
        return mFlingVelocityScaled;
    }

    public int getFlingVelocityMaximum() {
        return mFlingVelocityMaximum;
    }

    /**
     * Example with the default values and flywheel() true: velocityY 4000 and syncVelocityY 5000
     * pass both thresholds (5000 > 3000 and 4000 > 1000). The boost is 0.0005 * 5000^1.8 ≈ 2275,
     * below the 15000 cap, so the result is 7275, under the 21000 maximum. Without the boost the
     * result would be 4000.
     */
    public int getOptimizeOfVelocityY(float syncVelocityY, int velocityY) {
        if(!isOptimizeEnable()) {
            return velocityY;
        }
        int wheelVelocity;
        int originVelocityY;
        double temp;
        // The scaled velocity is rounded to the nearest int, and it is kept both for the log and
        // as the value returned when no boost applies.
        originVelocityY = wheelVelocity = (int) Math.round(getFlingVelocityScaled() * velocityY);
        // flywheel() is checked first, so every optimized call updates its counter and timestamp,
        // even when a later condition fails. The boost also needs the synced and scaled velocities
        // to point the same way.
        if (flywheel() && Math.signum(wheelVelocity) == Math.signum(syncVelocityY) && Math.abs(syncVelocityY) > getFlywheelVelocityThreshold() && Math.abs(wheelVelocity) > getTouchFlywheelVelocityThreshold()) {
            temp = Math.min(getFlywheelParam1() * Math.pow(Math.abs(syncVelocityY), getFlywheelParam2()),
                    getFlywheelParam3());
            // The boosted value starts from the synced velocity, not from velocityY, and keeps its
            // sign; the cast drops the fraction.
            wheelVelocity = (int) Math.copySign(Math.abs(syncVelocityY) + temp, syncVelocityY);
            Log.d("OverScroller", "originVelocityY = " + originVelocityY + ", wheelVelocity = " + wheelVelocity + ", temp = " + temp);
        }
        // Caps the magnitude and keeps the sign, so -25000 becomes -21000 with the default
        // maximum.
        return (int) Math.copySign(Math.min(getFlingVelocityMaximum(), Math.abs(wheelVelocity)), wheelVelocity);
    }

    /**
     * Holds a single listener, and a later call replaces it.
     */
    public void registerConfigChangedListener (ConfigDataChangedListener configDataChangedListener) {
        mConfigDataChangedListener = configDataChangedListener;
    }

}
