package miuix.animation.physics;

/**
 * Stand-in for the miuix animation library (not served): friction that slows the value's own
 * velocity; the target plays no part. The velocity shrinks by e^-(RATE * friction) each second.
 */
public class FrictionOperator implements PhysicsOperator {
    public static final double RATE = 4.2;
    private final double mDrag;

    public FrictionOperator(float friction) {
        mDrag = RATE * friction;
    }

    @Override
    public double updateVelocity(double velocity, double value, double target, double dt) {
        return velocity * Math.exp(-mDrag * dt);
    }

    @Override
    public boolean isFinished(double value, double velocity, double target, double threshold) {
        return Math.abs(velocity) < threshold * 60;
    }

    @Override
    public boolean endsOnTarget() {
        return false;
    }
}
