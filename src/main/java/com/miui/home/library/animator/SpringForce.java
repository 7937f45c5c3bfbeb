/*
 * Models a unit-mass damped spring and gives its exact state after any time step. The stiffness is
 * stored as its square root, the natural frequency. The damping ratio picks one of three
 * closed-form solutions: overdamped above 1, critical at exactly 1 and oscillating below.
 * updateValues works relative to the final position and writes into one MassState it reuses.
 * isAtEquilibrium compares the result with the value and velocity thresholds.
 */
package com.miui.home.library.animator;

/**
 * A damped spring of unit mass pulling a value toward its final position. Steps are solved in
 * closed form, so any step length gives the exact state.
 */
public class SpringForce {
    public static final float DAMPING_RATIO_MEDIUM_BOUNCY = 0.5f;
    public static final float STIFFNESS_MEDIUM = 1500f;
    /** Velocity threshold per unit of value threshold (about one value threshold per 16 ms frame). */
    private static final double VELOCITY_THRESHOLD_MULTIPLIER = 1000.0 / 16.0;

    /**
     * The default natural frequency is sqrt(1500) ≈ 38.73 rad/s; getStiffness squares it back.
     */
    private double mNaturalFreq = Math.sqrt(STIFFNESS_MEDIUM);
    private double mDampingRatio = DAMPING_RATIO_MEDIUM_BOUNCY;
    private double mFinalPosition = Float.MAX_VALUE;
    private double mValueThreshold = 0.001;
    private double mVelocityThreshold = mValueThreshold * VELOCITY_THRESHOLD_MULTIPLIER;
    private final DynamicAnimation.MassState mMassState = new DynamicAnimation.MassState();

    public SpringForce() {
    }

    public SpringForce(float finalPosition) {
        mFinalPosition = finalPosition;
    }

    public SpringForce setStiffness(float stiffness) {
        if (stiffness <= 0) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        mNaturalFreq = Math.sqrt(stiffness);
        return this;
    }

    public float getStiffness() {
        return (float) (mNaturalFreq * mNaturalFreq);
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        // Zero is allowed and takes the oscillating branch with no decay, so the value swings
        // forever.
        if (dampingRatio < 0) {
            throw new IllegalArgumentException("Damping ratio must be non-negative");
        }
        mDampingRatio = dampingRatio;
        return this;
    }

    public float getDampingRatio() {
        return (float) mDampingRatio;
    }

    public SpringForce setFinalPosition(float finalPosition) {
        mFinalPosition = finalPosition;
        return this;
    }

    public float getFinalPosition() {
        return (float) mFinalPosition;
    }

    /** Values this close to the final position count as arrived. */
    public void setValueThreshold(double threshold) {
        // The absolute value is taken so a negative threshold still works, and the velocity
        // threshold is rederived from it.
        mValueThreshold = Math.abs(threshold);
        mVelocityThreshold = mValueThreshold * VELOCITY_THRESHOLD_MULTIPLIER;
    }

    public double getValueThreshold() {
        return mValueThreshold;
    }

    public boolean isAtEquilibrium(float value, float velocity) {
        // Both conditions must hold: a value within the threshold that is still moving fast enough
        // is not at rest.
        return Math.abs(velocity) < mVelocityThreshold && Math.abs(value - getFinalPosition()) < mValueThreshold;
    }

    /**
     * The value and velocity after deltaTNanos nanoseconds, starting from lastDisplacement (the
     * value) moving at lastVelocity per second. The returned state is reused by the next call.
     */
    public DynamicAnimation.MassState updateValues(double lastDisplacement, double lastVelocity, long deltaTNanos) {
        double t = deltaTNanos / 1000000000.0;
        // The spring is solved for displacement from the final position, and the final position is
        // added back at the end.
        double x0 = lastDisplacement - mFinalPosition;
        double w0 = mNaturalFreq;
        double z = mDampingRatio;
        double displacement;
        double velocity;
        // Overdamped: two real negative rates, so the value decays toward rest without crossing it
        // more than once.
        if (z > 1) {
            double root = w0 * Math.sqrt(z * z - 1);
            double gammaPlus = -z * w0 + root;
            double gammaMinus = -z * w0 - root;
            // From x(0)=A+B=x0 and x'(0)=A·γ−+B·γ+=v0, B=(γ−·x0−v0)/(γ−−γ+) and A=x0−B.
            double coeffB = (gammaMinus * x0 - lastVelocity) / (gammaMinus - gammaPlus);
            double coeffA = x0 - coeffB;
            displacement = coeffA * Math.exp(gammaMinus * t) + coeffB * Math.exp(gammaPlus * t);
            velocity = coeffA * gammaMinus * Math.exp(gammaMinus * t) + coeffB * gammaPlus * Math.exp(gammaPlus * t);
        } else if (z == 1) {
            double coeffA = x0;
            double coeffB = lastVelocity + w0 * x0;
            double decay = Math.exp(-w0 * t);
            displacement = (coeffA + coeffB * t) * decay;
            velocity = (coeffA + coeffB * t) * decay * -w0 + coeffB * decay;
        } else {
            // Underdamped. With the defaults, dampedFreq = 38.73·sqrt(0.75) ≈ 33.54. Starting with
            // x0 = 1 and v = 0, a 16 ms step gives decay ≈ 0.734, cos ≈ 0.859, sin ≈ 0.511 and
            // sinCoeff ≈ 0.577, so the displacement is ≈ 0.847.
            double dampedFreq = w0 * Math.sqrt(1 - z * z);
            double cosCoeff = x0;
            double sinCoeff = (z * w0 * x0 + lastVelocity) / dampedFreq;
            double decay = Math.exp(-z * w0 * t);
            double cos = Math.cos(dampedFreq * t);
            double sin = Math.sin(dampedFreq * t);
            displacement = decay * (cosCoeff * cos + sinCoeff * sin);
            // This is the derivative of decay·(cos term + sin term): the decay rate times the
            // displacement, plus the decay times the oscillation's derivative.
            velocity = displacement * -z * w0 + decay * (-dampedFreq * cosCoeff * sin + dampedFreq * sinCoeff * cos);
        }
        // The shared MassState is overwritten, so callers must read it before the next call.
        mMassState.mValue = (float) (displacement + mFinalPosition);
        mMassState.mVelocity = (float) velocity;
        return mMassState;
    }
}
