package miuix.animation.utils;

import android.view.animation.Interpolator;

/**
 * Stand-in for the miuix animation library (not served): the step response of a damped spring
 * from 0 to 1, stretched over the time the spring takes to settle.
 */
public class SpringInterpolator implements Interpolator {
    private final float mDamping;
    private final float mResponse;
    private final double mOmega;
    private final double mSettleSeconds;

    public SpringInterpolator(float damping, float response) {
        mDamping = Math.max(0.01f, damping);
        mResponse = Math.max(0.01f, response);
        mOmega = 2 * Math.PI / mResponse;
        mSettleSeconds = settleSeconds(mDamping, mResponse);
    }

    /** Seconds until the spring stays within about 0.2% of its target. */
    public static double settleSeconds(float damping, float response) {
        double omega = 2 * Math.PI / Math.max(0.01f, response);
        return Math.min(3.0, 8.5 / (Math.max(0.01f, Math.min(1f, damping)) * omega));
    }

    /** Milliseconds the spring takes to settle. */
    public long getDuration() {
        return Math.round(mSettleSeconds * 1000);
    }

    public float getDamping() {
        return mDamping;
    }

    public float getResponse() {
        return mResponse;
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        double t = input * mSettleSeconds;
        double zeta = Math.min(1f, mDamping);
        double decay = Math.exp(-zeta * mOmega * t);
        if (zeta >= 1) {
            return (float) (1 - decay * (1 + mOmega * t));
        }
        double wd = mOmega * Math.sqrt(1 - zeta * zeta);
        return (float) (1 - decay * (Math.cos(wd * t) + zeta * mOmega / wd * Math.sin(wd * t)));
    }
}
