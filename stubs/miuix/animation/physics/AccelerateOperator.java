package miuix.animation.physics;

/**
 * Stand-in for the miuix animation library (not served): constant acceleration toward the target
 * of the given factor times 1000 units per second squared; it stops on reaching the target.
 * One instance serves one motion, as it remembers the side the motion started from.
 */
public class AccelerateOperator implements PhysicsOperator {
    private final double mAccel;
    private double mStartSide = Double.NaN;

    public AccelerateOperator(float accel) {
        mAccel = Math.abs(accel) * 1000;
    }

    @Override
    public double updateVelocity(double velocity, double value, double target, double dt) {
        if (Double.isNaN(mStartSide)) {
            mStartSide = Math.signum(target - value);
        }
        return velocity + Math.signum(target - value) * mAccel * dt;
    }

    @Override
    public boolean isFinished(double value, double velocity, double target, double threshold) {
        double remaining = target - value;
        return Math.abs(remaining) < threshold
                || (!Double.isNaN(mStartSide) && Math.signum(remaining) != mStartSide);
    }

    @Override
    public boolean endsOnTarget() {
        return true;
    }
}
