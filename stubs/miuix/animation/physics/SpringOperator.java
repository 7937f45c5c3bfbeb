package miuix.animation.physics;

/**
 * Stand-in for the miuix animation library (not served): a damped spring. Damping is the damping
 * ratio (1 = no overshoot), response the period in seconds of the undamped spring.
 */
public class SpringOperator implements PhysicsOperator {
    private final double mStiffness;
    private final double mDampingCoefficient;

    public SpringOperator(float damping, float response) {
        double omega = 2 * Math.PI / Math.max(0.01f, response);
        mStiffness = omega * omega;
        mDampingCoefficient = 2 * damping * omega;
    }

    @Override
    public double updateVelocity(double velocity, double value, double target, double dt) {
        double accel = -mStiffness * (value - target) - mDampingCoefficient * velocity;
        return velocity + accel * dt;
    }

    @Override
    public boolean isFinished(double value, double velocity, double target, double threshold) {
        return Math.abs(value - target) < threshold && Math.abs(velocity) < threshold * 60;
    }

    @Override
    public boolean endsOnTarget() {
        return true;
    }
}
