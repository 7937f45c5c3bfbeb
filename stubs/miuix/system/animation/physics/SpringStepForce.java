package miuix.system.animation.physics;

/** Stand-in for the system animation library's stepped spring: a spring that is advanced in fixed steps. */
public class SpringStepForce extends SpringForce {
}
