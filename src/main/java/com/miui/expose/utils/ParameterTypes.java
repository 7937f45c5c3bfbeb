/*
 * Supplies the parameter type arrays used for reflective method lookups. They come as a shared
 * empty array, a fixed array, or an array built from ClassHolders.
 */
package com.miui.expose.utils;

public interface ParameterTypes {
    /**
     * EMPTY returns the same zero-length array on every call.
     */
    public static final ParameterTypes EMPTY = new ParameterTypes() {
        private Class<?>[] empty = new Class[0];

        @Override // com.miui.expose.utils.ParameterTypes
        public Class<?>[] get() {
            return this.empty;
        }
    };

    static ParameterTypes of(Class<?>... parameterTypes) {
        // Returns the varargs array itself, so later changes to that array show up here.
        return () -> parameterTypes;
    }

    static ParameterTypes of(ClassHolder... parameterHolders) {
        // resolves the holders lazily, on each call
        return () -> {
            // A new array is built on each call, and a class that cannot be loaded surfaces as
            // ReflectiveOperationError only at this point.
            Class<?>[] types = new Class[parameterHolders.length];
            for (int i = 0; i < parameterHolders.length; i++) {
                types[i] = parameterHolders[i].get();
            }
            return types;
        };
    }

    Class<?>[] get();
}
