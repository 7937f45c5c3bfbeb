/*
 * Holds one spring-driven value with its key, SpringForce, current value, velocity and clamp
 * range, and advances it one step at a time through updateValueAndVelocity, which returns true
 * once the value settles or an end is requested. The public constructor picks damping and
 * stiffness from the key, while Builder takes them explicitly. setFinalPosition may queue a
 * velocity kick derived from the previous impulse, and the next step consumes it. setValue keeps
 * the two latest wall-clock samples for getPropertyVelocity.
 */
package com.miui.home.recents.anim;

import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.library.animator.DynamicAnimation;
import com.miui.home.library.animator.SpringForce;
import com.miui.home.recents.TransitionAnimDurationHelper;

public class SpringBundle {

    private SpringForce mSpring;
    private float mImpulse = 0;
    private float mLastImpulse = 0;
    private float mVelocityIncreaseCoeWhenModifyFinalPos = 0;
    /**
     * Float.MAX_VALUE means no final position is queued; an update step applies a queued one and
     * restores this sentinel.
     */
    private float mPendingPosition = Float.MAX_VALUE;
    // Mutable field to store most recent velocity.
    float mVelocity = 0;
    float mValue = Float.MAX_VALUE;
    float mMaxValue = Float.MAX_VALUE;
    float mMinValue = -Float.MAX_VALUE;
    private final String mKey;

    public float  DEFAULT_CENTER_X_STIFFNESS = 200f;
    private float mCenterYDamping = 0.8f;
    private float DEFAULT_CENTER_Y_STIFFNESS = 200f;
    private float mWidthDamping = 0.8f;
    private float DEFAULT_WIDTH_STIFFNESS = 200f;
    private float mHeightDamping = 0.8f;
    private float DEFAULT_HEIGHT_STIFFNESS = 200f;
    private float mRatioDamping = 0.8f;
    private float DEFAULT_RATIO_STIFFNESS = 400f;
    private float mRadiusRatioDamping = 0.8f;
    private float DEFAULT_RADIUS_RATIO_STIFFNESS = 200f;
    private float mRadiusDamping = 0.8f;
    private float DEFAULT_RADIUS_STIFFNESS = 200f;
    private float mAlphaDamping = 0.99f;
    private float DEFAULT_ALPHA_STIFFNESS = 400f;
    /**
     * Static, so it is shared by all bundles: changing it affects the centerX springs set up by
     * any later initSpringForce call.
     */
    public static float mCenterXDamping = 0.8f;

    public void initSpringForce(){
        // A null key makes this String switch throw NullPointerException. Known keys reuse any
        // existing SpringForce and keep its other settings; unknown keys get a fresh SpringForce
        // with library defaults.
        switch(mKey){
            case "centerX":
                resetSpringForce(mCenterXDamping, getStiffness(DEFAULT_CENTER_X_STIFFNESS));
                break;
            case "centerY":
                resetSpringForce(mCenterYDamping, getStiffness(DEFAULT_CENTER_Y_STIFFNESS));
                break;
            case "Width":
                resetSpringForce(mWidthDamping, getStiffness(DEFAULT_WIDTH_STIFFNESS));
                break;
            case "Height":
                resetSpringForce(mHeightDamping, getStiffness(DEFAULT_HEIGHT_STIFFNESS));
                break;
            case "Ratio":
                resetSpringForce(mRatioDamping, getStiffness(DEFAULT_RATIO_STIFFNESS));
                break;
            case "RadiusRatio":
                resetSpringForce(mRadiusRatioDamping, getStiffness(DEFAULT_RADIUS_RATIO_STIFFNESS));
                break;
            case "Radius":
                resetSpringForce(mRadiusDamping, getStiffness(DEFAULT_RADIUS_STIFFNESS));
                break;
            case "Alpha":
                resetSpringForce(mAlphaDamping, getStiffness(DEFAULT_ALPHA_STIFFNESS));
                break;
            case "SurfaceExtAlpha":
                resetSpringForce(1.0f, SpringAnimator.stiffnessConvert(0.2f));
                break;
            default:
                mSpring = new SpringForce();
                break;
        }
    }

    private void resetSpringForce(float dampRatio, float stiffness){
        if (mSpring == null){
            mSpring = new SpringForce();
        }
        mSpring.setDampingRatio(dampRatio);
        mSpring.setStiffness(stiffness);
    }

    /**
     * Dividing by the squared duration ratio stretches the spring's period by that ratio, since
     * the period scales with 1/sqrt(stiffness); a ratio of 2 turns 200 into 50. A ratio of zero or
     * less keeps the default.
     */
    private float getStiffness(float defaultStiffness){
        if (TransitionAnimDurationHelper.getInstance().getAnimDurationRatio() <= 0){
            return defaultStiffness;
        }
        return (float)(defaultStiffness/Math.pow(TransitionAnimDurationHelper.getInstance().getAnimDurationRatio(), 2));
    }

    public static class Builder {
        private String type;
        private float startValue;
        // TODO to set damping&stiffness all the way down, no default value
        private float dampingRatio;
        private float stiffness;
        private float finalPosition;
        private float startVelocity;
        private float minimumVisibleChange;

        public Builder() {
        }

        public Builder setDampingRatio(float dampingRatio) {
            this.dampingRatio = dampingRatio;
            return this;
        }

        public Builder setStiffness(float stiffness) {
            this.stiffness = stiffness;
            return this;
        }

        public Builder setMinimumVisibleChange(float minimumVisibleChange) {
            this.minimumVisibleChange = minimumVisibleChange;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * Zero counts as unset, so a damping ratio or stiffness of exactly zero is rejected, as is
         * a null type.
         */
        public SpringBundle build() {
            if (type == null) {
                throw new IllegalArgumentException("type not allow empty.");
            }
            if (dampingRatio == 0) {
                throw new IllegalArgumentException("dampingRatio not allow empty.");
            }
            if (stiffness == 0) {
                throw new IllegalArgumentException("stiffness not allow empty.");
            }
            final SpringForce spring = new SpringForce()
                    .setDampingRatio(dampingRatio)
                    .setStiffness(stiffness)
                    .setFinalPosition(finalPosition);
            return new SpringBundle(type, spring)
                    .setStartValue(startValue)
                    .setMinimumVisibleChange(minimumVisibleChange)
                    .setStartVelocity(startVelocity);
        }


    }

    public SpringBundle(String key) {
        mKey = key;
        initSpringForce();
    }

    private SpringBundle(String key, SpringForce Spring) {
        mKey = key;
        mSpring = Spring;
        clearData();
    }

    public String getKey() {
        return mKey;
    }

    public SpringForce getSpringForce() {
        return mSpring;
    }

    public float getValue() {
        return mValue;
    }

    /**
     * mCurrentTime is -1 until the first sample, so the first call records one sample and later
     * calls shift the previous one into mLastValue and mLastTime.
     */
    private void setValue(float value) {
        if (mCurrentTime != -1) {
            mLastValue = getValue();
            mLastTime = mCurrentTime;

        }

        mValue = value;
        mCurrentValue = value;
        mCurrentTime = System.currentTimeMillis();

    }

    /**
     * The velocity kick below treats deltaT as nanoseconds. With endRequested, this applies any
     * queued position, jumps to the final position with zero velocity and returns true.
     */
    public boolean updateValueAndVelocity(long deltaT, boolean endRequested) {
        if (endRequested) {
            if (mPendingPosition != Float.MAX_VALUE) {
                mSpring.setFinalPosition(mPendingPosition);
                mPendingPosition = Float.MAX_VALUE;
            }
            setValue(mSpring.getFinalPosition());
            mVelocity = 0;
            return true;
        }
        // The kick is applied only once: for example, a coefficient of 10000 over a 16,000,000 ns
        // step adds 10000 × 0.016 = 160 to the velocity.
        if (mVelocityIncreaseCoeWhenModifyFinalPos != 0) {
            mVelocity += (mVelocityIncreaseCoeWhenModifyFinalPos * (deltaT / 1000f / 1000f / 1000f));
            mVelocityIncreaseCoeWhenModifyFinalPos = 0;
        }
        float currentValue;
        if(mPendingPosition != Float.MAX_VALUE){
            mSpring.getFinalPosition();
            // Run half the step towards the old final position, the other half towards the pending one.
            DynamicAnimation.MassState midState = mSpring.updateValues(getValue(),
                    mVelocity, deltaT / 2);
            // Both halves use the integer result of deltaT / 2, so for an odd deltaT the two half
            // steps total one unit less than deltaT.
            mSpring.setFinalPosition(mPendingPosition);
            mPendingPosition = Float.MAX_VALUE;
            DynamicAnimation.MassState endState = mSpring.updateValues(midState.mValue, midState.mVelocity, deltaT / 2);
            currentValue = endState.mValue;
            mVelocity = endState.mVelocity;
        } else {
            // Compute the next value and velocity for the spring for this time step.
            DynamicAnimation.MassState massState = mSpring.updateValues(getValue(),
                    mVelocity, deltaT);
            currentValue = massState.mValue;
            mVelocity = massState.mVelocity;
        }

        // Clamp the animation output to a range if the user has specified a valid range for the
        // animation.
        currentValue = Math.max(currentValue, mMinValue);
        currentValue = Math.min(currentValue, mMaxValue);
        // Once the spring reports equilibrium, the value snaps to the exact final position and the
        // velocity is zeroed.
        if (isAtEquilibrium(currentValue, mVelocity)) {
            setValue(mSpring.getFinalPosition());
            mVelocity = 0;
            return true;
        }
        setValue(currentValue);
        // endRequested is false here, since the true case returned earlier, so this step reports
        // unfinished.
        return endRequested;
    }

    private boolean isAtEquilibrium(float value, float velocity) {
        return mSpring.isAtEquilibrium(value, velocity);

    }

    public SpringBundle setStartValue(float startValue) {
        mValue = startValue;
        return this;
    }

    public SpringBundle setMinimumVisibleChange(float minimumVisibleChange) {
        // Negative input throws; otherwise the spring's value threshold becomes three quarters of
        // the change, so 1 gives 0.75.
        if (minimumVisibleChange < 0) {
            throw new IllegalArgumentException("Minimum visible change must be positive.");
        }
        setValueThreshold(minimumVisibleChange * 0.75f);
        return this;
    }

    public SpringBundle setStartVelocity(float startVelocity) {
        mVelocity = startVelocity;
        return this;
    }

    public float getVelocity() {
        return mVelocity;
    }

    public float getValueThreshold() {
        if (getSpringForce() != null) {
            return (float) getSpringForce().getValueThreshold();
        }
        return 0f;
    }

    public void setValueThreshold(float value) {
        if (getSpringForce() != null) {
            getSpringForce().setValueThreshold(value);
        }
    }
    /**
     * These hold the two latest setValue samples, with times in wall-clock milliseconds; -1 means
     * no sample yet.
     */
    public long mLastTime = -1;
    public long mCurrentTime = -1;
    public float mLastValue = -1.0f;
    public float mCurrentValue = -1.0f;

    public void clearData(){
        mLastTime = -1;
        mCurrentTime = -1;
        mLastValue = -1.0f;
        mCurrentValue = -1.0f;
    }

    public float getPropertyVelocity() {
        // Gives units per second from the last two samples: 100 at 1000 ms then 110 at 1016 ms
        // gives 10 / 16 × 1000 = 625. With fewer than two samples, or both in the same
        // millisecond, it returns Integer.MAX_VALUE as a float.
        if (mLastTime != -1 && mCurrentTime > mLastTime) {
            return (mCurrentValue - mLastValue) / (mCurrentTime - mLastTime) * 1000;
        }
        return (float) Integer.MAX_VALUE;
    }
    /**
     * Predicts the value after dt without storing the result in this bundle's value or velocity.
     */
    public float getNextValue(long dt) {
        DynamicAnimation.MassState massState = mSpring.updateValues(getValue(),
                mVelocity, dt);
        float value = massState.mValue;
        return value;
    }

    public void setStiffness(float stiffness) {
        mSpring.setStiffness(stiffness);
    }
    /**
     * Uses the impulse from before the latest setImpulse call: coefficient = stiffness × (new −
     * old final position) × that impulse, clamped to ±150000, so 200 × 100 × 0.5 gives 10000. An
     * infinite old position gives a distance of zero; a zero previous impulse leaves the
     * coefficient unchanged.
     */
    private void calcVelocityIncreaseCoeWhenModifyFinalPos(float targetFinalPosition) {
        if (mLastImpulse != 0) {
            float finalPosDistance = 0;
            if (!Float.isInfinite(mSpring.getFinalPosition())) {
                finalPosDistance = targetFinalPosition - mSpring.getFinalPosition();
            }
            mVelocityIncreaseCoeWhenModifyFinalPos = Math.max(-150000f, Math.min(mSpring.getStiffness() * finalPosDistance * mLastImpulse, 150000f));
        }
    }

    /**
     * The kick must be computed before the old final position is replaced.
     */
    public SpringBundle setFinalPosition(float finalPosition) {
        calcVelocityIncreaseCoeWhenModifyFinalPos(finalPosition);
        mSpring.setFinalPosition(finalPosition);
        return this;
    }

    public void setDampingAndStiffness(float damping, float stiffness) {
        mSpring.setDampingRatio(damping).setStiffness(stiffness);
        setImpulse(0);
    }

    public void setDampingAndStiffnessAndImpulse(float damping, float stiffness, float impulse) {
        mSpring.setDampingRatio(damping).setStiffness(stiffness);
        setImpulse(impulse);
    }

    /**
     * An impulse given here reaches calcVelocityIncreaseCoeWhenModifyFinalPos only after the next
     * setImpulse call shifts it into mLastImpulse.
     */
    private void setImpulse(float impulse) {
        mLastImpulse = mImpulse;
        mImpulse = impulse;
    }

    public float getDamping() {
        return mSpring.getDampingRatio();
    }

    public float getStiffness() {
        return mSpring.getStiffness();
    }
}
