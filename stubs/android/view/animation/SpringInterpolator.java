package android.view.animation;

/**
 * Stand-in for the OS's spring interpolator: a damped spring from 0 to 1 with the given damping
 * ratio and response (period in seconds), stretched over the time the spring takes to settle.
 */
public class SpringInterpolator implements Interpolator {
    private static final double SETTLE = 0.001;
    private final double mDamping;
    private final double mOmega;
    private final long mDuration;

    public SpringInterpolator(float damping, float response) {
        mDamping = Math.max(damping, 0.01);
        mOmega = 2 * Math.PI / Math.max(response, 0.001);
        mDuration = (long) Math.ceil(Math.log(1 / SETTLE) / (mDamping * mOmega) * 1000);
    }

    /** The time the spring takes to come within 0.1% of its rest position, in milliseconds. */
    public long getDuration() {
        return mDuration;
    }

    @Override
    public float getInterpolation(float input) {
        double t = input * mDuration / 1000.0;
        double decay = Math.exp(-mDamping * mOmega * t);
        if (mDamping >= 1) {
            return (float) (1 - decay * (1 + mOmega * t));
        }
        double omegaD = mOmega * Math.sqrt(1 - mDamping * mDamping);
        return (float) (1 - decay * (Math.cos(omegaD * t) + mDamping * mOmega / omegaD * Math.sin(omegaD * t)));
    }
}
