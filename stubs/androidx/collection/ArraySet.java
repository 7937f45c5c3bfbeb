package androidx.collection;

import java.util.Collection;
import java.util.LinkedHashSet;

/** Stand-in for the androidx ArraySet (not served): a Set, kept here in insertion order. */
public final class ArraySet<E> extends LinkedHashSet<E> {
    public ArraySet() {
    }

    public ArraySet(int capacity) {
        super(capacity);
    }

    public ArraySet(Collection<? extends E> set) {
        super(set);
    }
}
