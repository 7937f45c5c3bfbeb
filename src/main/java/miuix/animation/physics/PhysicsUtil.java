package miuix.animation.physics;

public class PhysicsUtil {

    /**
     * Returns whether the {@link PhysicsOperator} will result in the
     * animation to stop.
     *
     * @param operator the physics operator to use
     * @return true if the physics operator will stop the animation.
     */
    public static boolean willStop(PhysicsOperator operator) {
        // Only spring and friction operators count as stopping; any other operator type, including
        // null, returns false.
        return (operator instanceof SpringOperator || operator instanceof FrictionOperator);
    }
}
