/*
 * Mutable settings holder for one package's scroll optimization, filled by
 * ScrollerOptimizationConfigUtils from JSON. Most getters return the stored value. The two
 * flywheel velocity thresholds and the fling velocity threshold are multiplied by the fling
 * velocity scale when read, while toString prints them unscaled. Unset numbers are zero, the
 * package name is null, the scale is 1.0, the maximum is 21000 and the blacklist is an empty list.
 */
package miui.hardware.input.overscroller;

import java.util.ArrayList;

/**
 * The setters do no validation, so zero, negative or extreme values are stored exactly as given.
 */
public class ScrollerOptimizationConfig {
    // app optimization package name
    private String mPackageName;
    // app optimization switch
    private int mIsOptimizeEnable;
    // app optimization reverse switch
    private int mIsReverseOptimizeEnable;
    // app parameters of friction
    private double mFriction;
    // app parameters of velocity threshold
    private int mVelocityThreshold;
    // app parameters of flywheel enable switch
    private int mFlywheel;
    // app parameters of flywheel time interval threshold
    private int mFlywheelTimeIntervalThreshold;
    // app parameters of flywheel velocity threshold 1
    private int mFlywheelVelocityThreshold1;
    // app parameters of flywheel velocity threshold 2
    private int mFlywheelVelocityThreshold2;
    // app parameters of flywheel velocity param 1
    private double mFlywheelParam1;
    // app parameters of flywheel velocity param 2
    private double mFlywheelParam2;
    // app parameters of flywheel velocity param 3
    private int mFlywheelParam3;
    // app parameters of fling velocity threshold
    private int mFlingVelocityThreshold;
    // app parameters of fling velocity scaled
    private double mFlingVelocityScaled = 1.0d;
    // app parameters of fling velocity maximum
    private int mFlingVelocityMaximum = 21000;
    // activity black list
    private ArrayList<String> mActivityBlackList = new ArrayList<String>();

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    /**
     * The switch is kept as an int rather than a boolean, so whatever number the JSON holds is
     * passed through unchanged.
     */
    public int getIsOptimizeEnable() {
        return mIsOptimizeEnable;
    }

    public void setIsOptimizeEnable(int optimizeEnable) {
        this.mIsOptimizeEnable = optimizeEnable;
    }


    public int getIsReverseOptimizeEnable() {
        return mIsReverseOptimizeEnable;
    }

    public void setIsReverseOptimizeEnable(int reverseOptimizeEnable) {
        this.mIsReverseOptimizeEnable = reverseOptimizeEnable;
    }

    /**
     * Narrows the stored double to float, so any digits beyond float precision are dropped.
     */
    public float getFriction() {
        return (float) mFriction;
    }

    public void setFriction(double friction) {
        this.mFriction = friction;
    }

    public int getVelocityThreshold() {
        return mVelocityThreshold;
    }

    public void setVelocityThreshold(int velocityThreshold) {
        this.mVelocityThreshold = velocityThreshold;
    }

    public int getFlywheel() {
        return mFlywheel;
    }

    public void setFlywheel(int flywheel) {
        this.mFlywheel = flywheel;
    }

    public int getFlywheelTimeIntervalThreshold() {
        return mFlywheelTimeIntervalThreshold;
    }

    public void setFlywheelTimeIntervalThreshold(int flywheelTimeIntervalThreshold) {
        this.mFlywheelTimeIntervalThreshold = flywheelTimeIntervalThreshold;
    }

    public int getFlywheelVelocityThreshold1() {
        // Scales the raw value and truncates toward zero with the int cast. For example, 1001 with
        // a scale of 0.5 gives 500.5 and returns 500. With the default scale of 1.0 the raw value
        // comes back unchanged.
        return (int) (mFlywheelVelocityThreshold1 * mFlingVelocityScaled);
    }

    public void setFlywheelVelocityThreshold1(int flywheelVelocityThreshold1) {
        this.mFlywheelVelocityThreshold1 = flywheelVelocityThreshold1;
    }

    public int getFlywheelVelocityThreshold2() {
        // Uses the same scaling as threshold 1; for example, 3000 with a scale of 2.0 returns
        // 6000.
        return (int) (mFlywheelVelocityThreshold2 * mFlingVelocityScaled);
    }

    public void setFlywheelVelocityThreshold2(int flywheelVelocityThreshold2) {
        this.mFlywheelVelocityThreshold2 = flywheelVelocityThreshold2;
    }

    public double getFlywheelParam1() {
        return mFlywheelParam1;
    }

    public void setFlywheelParam1(double flywheelParam1) {
        this.mFlywheelParam1 = flywheelParam1;
    }

    public double getFlywheelParam2() {
        return mFlywheelParam2;
    }

    public void setFlywheelParam2(double flywheelParam2) {
        this.mFlywheelParam2 = flywheelParam2;
    }

    public int getFlywheelParam3() {
        return mFlywheelParam3;
    }

    public void setFlywheelParam3(int flywheelParam3) {
        this.mFlywheelParam3 = flywheelParam3;
    }

    public int getFlingVelocityThreshold() {
        // Truncation matters for small values: 3 with a scale of 0.3 gives about 0.9 and returns
        // 0. A scale of 0 makes every scaled threshold 0.
        return (int) (mFlingVelocityThreshold * mFlingVelocityScaled);
    }

    public void setFlingVelocityThreshold(int flingVelocityThreshold) {
        this.mFlingVelocityThreshold = flingVelocityThreshold;
    }

    /**
     * The scaled getters read this at call time, so setting it later changes what they return
     * without touching the stored thresholds.
     */
    public double getFlingVelocityScaled() {
        return mFlingVelocityScaled;
    }

    public void setFlingVelocityScaled(double flingVelocityScaled) {
        this.mFlingVelocityScaled = flingVelocityScaled;
    }

    /**
     * Unlike the thresholds, this value is not scaled; the default of 21000 stays until the setter
     * replaces it.
     */
    public int getFlingVelocityMaximum() {
        return mFlingVelocityMaximum;
    }

    public void setFlingVelocityMaximum(int flingVelocityMaximum) {
        this.mFlingVelocityMaximum = flingVelocityMaximum;
    }

    /**
     * Returns the live list, so a caller's edits change this config; the setter swaps the
     * reference without copying it and accepts null.
     */
    public ArrayList<String> getActivityBlackList() {
        return mActivityBlackList;
    }

    public void setActivityBlackList(ArrayList<String> activityBlackList) {
        this.mActivityBlackList = activityBlackList;
    }

    @Override
    public String toString() {
        // Prints the stored thresholds before scaling, so they can differ from the getters: a
        // threshold of 1000 with a scale of 2.0 prints as 1000, while getFlingVelocityThreshold
        // returns 2000.
        return "ScrollerOptimizationConfig{" +
                "packageName='" + mPackageName + '\'' +
                ", isOptimizeEnable=" + mIsOptimizeEnable +
                ", isReverseOptimizeEnable=" + mIsReverseOptimizeEnable +
                ", friction=" + mFriction +
                ", velocityThreshold=" + mVelocityThreshold +
                ", flywheel=" + mFlywheel +
                ", flywheelTimeIntervalThreshold=" + mFlywheelTimeIntervalThreshold +
                ", flywheelVelocityThreshold1=" + mFlywheelVelocityThreshold1 +
                ", flywheelVelocityThreshold2=" + mFlywheelVelocityThreshold2 +
                ", flywheelParam1=" + mFlywheelParam1 +
                ", flywheelParam2=" + mFlywheelParam2 +
                ", flywheelParam3=" + mFlywheelParam3 +
                ", flingVelocityThreshold=" + mFlingVelocityThreshold +
                ", flingVelocityScaled=" + mFlingVelocityScaled +
                ", flingVelocityMaximum=" + mFlingVelocityMaximum +
                ", activityBlackList=" + mActivityBlackList +
                '}';
    }
}
