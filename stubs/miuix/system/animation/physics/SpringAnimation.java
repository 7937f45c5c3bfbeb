package miuix.system.animation.physics;

import miuix.system.animation.property.FloatProperty;

/** Stand-in for the system animation library's spring animation: comes to rest at the spring's final position. */
public class SpringAnimation extends DynamicAnimation<SpringAnimation> {
    private SpringForce mSpring;

    public <K> SpringAnimation(K target, FloatProperty<K> property) {
        super(target, property);
    }

    public SpringAnimation setSpring(SpringForce force) {
        mSpring = force;
        return this;
    }

    @Override
    float getEndValue() {
        return mSpring != null ? mSpring.getFinalPosition() : mValue;
    }
}
