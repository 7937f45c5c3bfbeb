package com.miui.expose.utils;

import java.lang.reflect.Field;

/** Reads one declared field of a class that is resolved by name, looking the field up once. */
public class FieldHolder {
    private volatile boolean initialized;
    private volatile Field field;
    private final ClassHolder type;
    private final String name;

    public FieldHolder(ClassHolder type, String name, Class<?> fieldType) {
        this.type = type;
        this.name = name;
    }

    public FieldHolder(ClassHolder type, String name, ClassHolder fieldType) {
        this.type = type;
        this.name = name;
    }

    /**
     * The field's value in obj. As with MethodHolder, a failed lookup is not retried and every
     * later call throws ReflectiveOperationError.
     */
    public Object get(Object obj) {
        if (initialized) {
            if (this.field == null) {
                throw new ReflectiveOperationError(new NoSuchFieldException(name + " is not found in " + type.getName()));
            }
        } else {
            try {
                Field f = this.type.get().getDeclaredField(this.name);
                f.setAccessible(true);
                this.field = f;
            } catch (NoSuchFieldException e) {
                throw new ReflectiveOperationError(e);
            } finally {
                initialized = true;
            }
        }
        try {
            return this.field.get(obj);
        } catch (IllegalAccessException e) {
            throw new ReflectiveOperationError(e);
        }
    }
}
