package miui.util;

/** Stand-in for the OS's value holder that the reflection helpers return: wraps one value, null allowed. */
public class ObjectReference<T> {
    private final T mObject;

    public ObjectReference(T object) {
        mObject = object;
    }

    public T get() {
        return mObject;
    }
}
