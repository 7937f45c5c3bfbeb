package androidx.dynamicanimation.animation;

/** Stand-in for the androidx FloatPropertyCompat (not served): reads and writes one float of an object. */
public abstract class FloatPropertyCompat<T> {
    final String mPropertyName;

    public FloatPropertyCompat(String name) {
        mPropertyName = name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
