package miuix.animation.property;

/** Stand-in for the miuix animation library (not served): a property whose value is an int, such as a colour. */
public interface IIntValueProperty<T> {
    String getName();

    int getIntValue(T object);

    void setIntValue(T object, int value);
}
