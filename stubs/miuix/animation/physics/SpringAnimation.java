package miuix.animation.physics;

import android.animation.ValueAnimator;

import miuix.animation.property.FloatProperty;

/**
 * Stand-in for the miuix animation library (not served): moves one property of an object to the
 * spring's final position, frame by frame on a platform ValueAnimator, until it comes to rest.
 */
public class SpringAnimation<T> {
    private static final double STEP_SECONDS = 1.0 / 240;
    private static final long MAX_DURATION_MS = 10000;

    private final T mObject;
    private final FloatProperty<T> mProperty;
    private final SpringForce mSpring;
    private ValueAnimator mAnimator;
    private double mValue;
    private double mVelocity;
    private double mSeconds;

    public SpringAnimation(T object, FloatProperty<T> property, float finalPosition) {
        mObject = object;
        mProperty = property;
        mSpring = new SpringForce(finalPosition);
    }

    public SpringForce getSpring() {
        return mSpring;
    }

    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void animateToFinalPosition(float finalPosition) {
        mSpring.setFinalPosition(finalPosition);
        start();
    }

    /** Starts from the property's current value, keeping the velocity of a run in progress. */
    public void start() {
        if (!isRunning()) {
            mVelocity = 0;
        }
        cancel();
        mValue = mProperty.getValue(mObject);
        mSeconds = 0;
        SpringOperator op = mSpring.toOperator();
        double threshold = mProperty.getMinVisibleChange();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(MAX_DURATION_MS);
        mAnimator.addUpdateListener(animation -> {
            double target = mSpring.getFinalPosition();
            double now = animation.getCurrentPlayTime() / 1000.0;
            boolean done = false;
            while (mSeconds < now && !done) {
                double dt = Math.min(STEP_SECONDS, now - mSeconds);
                mVelocity = op.updateVelocity(mVelocity, mValue, target, dt);
                mValue += mVelocity * dt;
                mSeconds += dt;
                done = op.isFinished(mValue, mVelocity, target, threshold);
            }
            // The stub caps every run at ten seconds, then snaps the value onto the target even if
            // the spring is still moving. The library's spring animation has no such time limit
            // and runs until the spring settles.
            if (done || animation.getAnimatedFraction() >= 1f) {
                mValue = target;
                mVelocity = 0;
                mProperty.setValue(mObject, (float) mValue);
                animation.removeAllUpdateListeners();
                animation.cancel();
                return;
            }
            mProperty.setValue(mObject, (float) mValue);
        });
        mAnimator.start();
    }

    public void cancel() {
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
