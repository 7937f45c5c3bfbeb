package miuix.animation.physics;

/** Stand-in for the miuix animation library (not served): the spring of a {@link SpringAnimation}. */
public class SpringForce {
    public static final float STIFFNESS_MEDIUM = 1500f;
    public static final float DAMPING_RATIO_NO_BOUNCY = 1f;

    private float mFinalPosition;
    private float mStiffness = STIFFNESS_MEDIUM;
    private float mDampingRatio = DAMPING_RATIO_NO_BOUNCY;

    public SpringForce(float finalPosition) {
        mFinalPosition = finalPosition;
    }

    public SpringForce setFinalPosition(float finalPosition) {
        mFinalPosition = finalPosition;
        return this;
    }

    public float getFinalPosition() {
        return mFinalPosition;
    }

    public SpringForce setStiffness(float stiffness) {
        mStiffness = stiffness;
        return this;
    }

    public float getStiffness() {
        return mStiffness;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        mDampingRatio = dampingRatio;
        return this;
    }

    public float getDampingRatio() {
        return mDampingRatio;
    }

    /** The spring as the engine's operator: the period of the undamped spring is 2 pi / sqrt(stiffness). */
    SpringOperator toOperator() {
        float response = (float) (2 * Math.PI / Math.sqrt(Math.max(1e-3f, mStiffness)));
        return new SpringOperator(mDampingRatio, response);
    }
}
