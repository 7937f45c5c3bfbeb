package androidx.core.util;

/** Stand-in for the androidx Consumer (not served): takes one value. */
public interface Consumer<T> {
    void accept(T t);
}
