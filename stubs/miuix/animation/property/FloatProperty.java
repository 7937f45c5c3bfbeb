package miuix.animation.property;

/** Stand-in for the miuix animation library (not served): a named float value that the engine reads and writes on a target object. */
public abstract class FloatProperty<T> {
    /** Default smallest change that shows, used to decide when a motion has settled. */
    public static final float MIN_VISIBLE_CHANGE = 0.002f;

    protected final String mPropertyName;

    public FloatProperty(String name) {
        mPropertyName = name;
    }

    public String getName() {
        return mPropertyName;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);

    /** A motion closer than this to its target, and this slow, has settled. */
    public float getMinVisibleChange() {
        return MIN_VISIBLE_CHANGE;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mPropertyName + "}";
    }
}
