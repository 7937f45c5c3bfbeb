package miuix.animation.physics;

/** Stand-in for the miuix animation library (not served): one physical law that moves a value toward its target. */
public interface PhysicsOperator {
    /** The velocity (units per second) after dt seconds at the given value. */
    double updateVelocity(double velocity, double value, double target, double dt);

    /** Whether the motion has come to rest; the threshold is the smallest change that shows. */
    boolean isFinished(double value, double velocity, double target, double threshold);

    /** Whether the value ends exactly on the target when the motion finishes. */
    boolean endsOnTarget();
}
