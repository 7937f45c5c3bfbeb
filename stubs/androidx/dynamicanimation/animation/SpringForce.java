package androidx.dynamicanimation.animation;

/** Stand-in for the androidx SpringForce (not served): a damped spring, solved in closed form per frame. */
public final class SpringForce {
    public static final float STIFFNESS_HIGH = 10_000f;
    public static final float STIFFNESS_MEDIUM = 1500f;
    public static final float STIFFNESS_LOW = 200f;
    public static final float STIFFNESS_VERY_LOW = 50f;
    public static final float DAMPING_RATIO_HIGH_BOUNCY = 0.2f;
    public static final float DAMPING_RATIO_MEDIUM_BOUNCY = 0.5f;
    public static final float DAMPING_RATIO_LOW_BOUNCY = 0.75f;
    public static final float DAMPING_RATIO_NO_BOUNCY = 1f;

    private static final double VELOCITY_THRESHOLD_MULTIPLIER = 1000.0 / 16.0;
    private static final double UNSET = Double.MAX_VALUE;

    double mNaturalFreq = Math.sqrt(STIFFNESS_MEDIUM);
    double mDampingRatio = DAMPING_RATIO_MEDIUM_BOUNCY;
    private double mValueThreshold;
    private double mVelocityThreshold;
    private double mFinalPosition = UNSET;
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

    boolean hasFinalPosition() {
        return mFinalPosition != UNSET;
    }

    public boolean isAtEquilibrium(float value, float velocity) {
        return Math.abs(velocity) < mVelocityThreshold && Math.abs(value - getFinalPosition()) < mValueThreshold;
    }

    /** Sets how close to the end counts as there; the velocity threshold follows from it. */
    void setValueThreshold(double threshold) {
        mValueThreshold = Math.abs(threshold);
        mVelocityThreshold = mValueThreshold * VELOCITY_THRESHOLD_MULTIPLIER;
    }

    /** The position and velocity deltaT ms after lastDisplacement, lastVelocity. */
    DynamicAnimation.MassState updateValues(double lastDisplacement, double lastVelocity, long deltaT) {
        // This stub never checks for an unset final position and computes with the unset marker as
        // the position; androidx throws IllegalStateException when the spring is solved before a
        // final position is set.
        double t = deltaT / 1000d;
        double x0 = lastDisplacement - mFinalPosition;
        double w = mNaturalFreq;
        double z = mDampingRatio;
        double displacement;
        double currentVelocity;
        if (z > 1) {
            double root = w * Math.sqrt(z * z - 1);
            double gammaPlus = -z * w + root;
            double gammaMinus = -z * w - root;
            double coeffA = x0 - (gammaMinus * x0 - lastVelocity) / (gammaMinus - gammaPlus);
            double coeffB = (gammaMinus * x0 - lastVelocity) / (gammaMinus - gammaPlus);
            displacement = coeffA * Math.exp(gammaMinus * t) + coeffB * Math.exp(gammaPlus * t);
            currentVelocity = coeffA * gammaMinus * Math.exp(gammaMinus * t)
                    + coeffB * gammaPlus * Math.exp(gammaPlus * t);
        } else if (z == 1) {
            double coeffA = x0;
            double coeffB = lastVelocity + w * x0;
            displacement = (coeffA + coeffB * t) * Math.exp(-w * t);
            currentVelocity = (coeffA + coeffB * t) * Math.exp(-w * t) * -w + coeffB * Math.exp(-w * t);
        } else {
            double dampedFreq = w * Math.sqrt(1 - z * z);
            double cosCoeff = x0;
            double sinCoeff = (z * w * x0 + lastVelocity) / dampedFreq;
            double decay = Math.exp(-z * w * t);
            displacement = decay * (cosCoeff * Math.cos(dampedFreq * t) + sinCoeff * Math.sin(dampedFreq * t));
            currentVelocity = displacement * -w * z
                    + decay * (-dampedFreq * cosCoeff * Math.sin(dampedFreq * t)
                    + dampedFreq * sinCoeff * Math.cos(dampedFreq * t));
        }
        mMassState.mValue = (float) (displacement + mFinalPosition);
        mMassState.mVelocity = (float) currentVelocity;
        return mMassState;
    }
}
