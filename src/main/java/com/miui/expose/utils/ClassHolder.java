/*
 * Loads a class by name on first get and caches the outcome. After that, a found class is returned
 * directly and a missing one throws ReflectiveOperationError again without a new Class.forName
 * lookup.
 */
package com.miui.expose.utils;

public class ClassHolder {
    private volatile boolean initialized;
    private String name;
    private volatile Class<?> type;

    public ClassHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public Class<?> get() {
        if (initialized) {
            // A null type once initialized means the earlier lookup failed, so a new
            // ClassNotFoundException is built for the rethrow.
            if (this.type == null) {
                throw new ReflectiveOperationError(new ClassNotFoundException("Class(" + this.name + ") not found."));
            }
        } else {
            // Set after the lookup, so a failure is remembered and not retried.
            try {
                this.type = Class.forName(this.name);
                initialized = true;
            } catch (ClassNotFoundException e) {
                initialized = true;
                throw new ReflectiveOperationError(e);
            }
        }
        return this.type;
    }
}
