/*
 * Abstract supplier of a T; of() builds one whose get() always returns the captured value.
 */
package com.miui.home.common.utils;

public abstract class Provider<T> {

    public abstract T get();

    public static <T> Provider<T> of(T value) {
        return new Provider<T>() {
            @Override
            public T get() {
                return value;
            }
        };
    }
}
