/*
 * Supplies a value on demand; of wraps a fixed object so get returns that same reference every
 * time.
 */
package com.miui.home.launcher.util;

public abstract class Provider<T> {
    public static <T> Provider<T> of(final T obj) {
        return new Provider<T>() {
            @Override
            public T get() {
                return obj;
            }
        };
    }

    public abstract T get();
}
