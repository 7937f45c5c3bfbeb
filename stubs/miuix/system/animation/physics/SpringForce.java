package miuix.system.animation.physics;

/** Stand-in for the system animation library's spring: damping, response and the position it rests at. */
public class SpringForce {
    private float mDampingRatio = 1f;
    private float mResponse = 0.5f;
    private float mFinalPosition;

    public SpringForce setDampingRatio(float dampingRatio) {
        mDampingRatio = dampingRatio;
        return this;
    }

    public SpringForce setResponse(float response) {
        mResponse = response;
        return this;
    }

    public SpringForce setFinalPosition(float finalPosition) {
        mFinalPosition = finalPosition;
        return this;
    }

    public float getFinalPosition() {
        return mFinalPosition;
    }
}
