package miuix.system.animation.property;

/** Stand-in for the system animation library's float property: reads and writes one float of an object. */
public abstract class FloatProperty<T> {
    private final String mName;

    public FloatProperty(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
