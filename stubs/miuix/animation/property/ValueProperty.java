package miuix.animation.property;

import java.util.Objects;

/**
 * Stand-in for the miuix animation library (not served): a value known by its name. Used as is,
 * the engine keeps its value on the target; a subclass reads and writes the target object itself.
 */
public class ValueProperty<T> extends FloatProperty<T> {
    private final float mMinVisibleChange;
    private float mValue;

    public ValueProperty(String name) {
        this(name, MIN_VISIBLE_CHANGE);
    }

    public ValueProperty(String name, float minVisibleChange) {
        super(name);
        mMinVisibleChange = minVisibleChange;
    }

    /** Without a subclass the value lives here; the engine keeps one per target in its own store. */
    @Override
    public float getValue(T object) {
        return mValue;
    }

    @Override
    public void setValue(T object, float value) {
        mValue = value;
    }

    @Override
    public float getMinVisibleChange() {
        return mMinVisibleChange;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueProperty && Objects.equals(mPropertyName, ((ValueProperty<?>) o).mPropertyName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mPropertyName);
    }
}
