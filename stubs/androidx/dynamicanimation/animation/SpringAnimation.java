package androidx.dynamicanimation.animation;

/** Stand-in for the androidx SpringAnimation (not served): animates a property along a SpringForce to its final position. */
public final class SpringAnimation extends DynamicAnimation<SpringAnimation> {
    private static final float UNSET = Float.MAX_VALUE;

    private SpringForce mSpring;
    private float mPendingPosition = UNSET;
    private boolean mEndRequested;

    public SpringAnimation(FloatValueHolder floatValueHolder) {
        super(floatValueHolder);
    }

    public <K> SpringAnimation(K object, FloatPropertyCompat<K> property) {
        super(object, property);
    }

    public <K> SpringAnimation(K object, FloatPropertyCompat<K> property, float finalPosition) {
        super(object, property);
        mSpring = new SpringForce(finalPosition);
    }

    public SpringForce getSpring() {
        return mSpring;
    }

    public SpringAnimation setSpring(SpringForce force) {
        mSpring = force;
        return this;
    }

    @Override
    public void start() {
        sanityCheck();
        mSpring.setValueThreshold(getValueThreshold());
        super.start();
    }

    /** Moves the end of the spring to finalPosition, starting the animation if it is not running. */
    public void animateToFinalPosition(float finalPosition) {
        if (isRunning()) {
            mPendingPosition = finalPosition;
        } else {
            if (mSpring == null) {
                mSpring = new SpringForce(finalPosition);
            }
            mSpring.setFinalPosition(finalPosition);
            start();
        }
    }

    public boolean canSkipToEnd() {
        return mSpring.mDampingRatio > 0;
    }

    /** Ends the animation at its final position on the next frame. */
    public void skipToEnd() {
        if (!canSkipToEnd()) {
            throw new UnsupportedOperationException("Spring animations can only come to an end when there is damping");
        }
        // Unlike androidx, which throws AndroidRuntimeException when skipToEnd is called off the
        // main thread, this stub makes no thread check.
        if (mRunning) {
            mEndRequested = true;
        }
    }

    private void sanityCheck() {
        if (mSpring == null) {
            throw new UnsupportedOperationException("Incomplete SpringAnimation: Either final position or a spring force needs to be set.");
        }
        double finalPosition = mSpring.getFinalPosition();
        if (finalPosition > mMaxValue || finalPosition < mMinValue) {
            throw new UnsupportedOperationException("Final position of the spring cannot be greater than the max value or less than the min value.");
        }
    }

    @Override
    boolean updateValueAndVelocity(long deltaT) {
        if (mEndRequested) {
            if (mPendingPosition != UNSET) {
                mSpring.setFinalPosition(mPendingPosition);
                mPendingPosition = UNSET;
            }
            mValue = mSpring.getFinalPosition();
            mVelocity = 0;
            mEndRequested = false;
            return true;
        }
        // A pending final position takes effect before the whole deltaT step here; androidx
        // instead steps half of deltaT toward the old position, then sets the new one and steps
        // the other half.
        if (mPendingPosition != UNSET) {
            mSpring.setFinalPosition(mPendingPosition);
            mPendingPosition = UNSET;
        }
        MassState massState = mSpring.updateValues(mValue, mVelocity, deltaT);
        mValue = massState.mValue;
        mVelocity = massState.mVelocity;
        mValue = Math.max(mValue, mMinValue);
        mValue = Math.min(mValue, mMaxValue);
        if (mSpring.isAtEquilibrium(mValue, mVelocity)) {
            mValue = mSpring.getFinalPosition();
            mVelocity = 0f;
            return true;
        }
        return false;
    }
}
