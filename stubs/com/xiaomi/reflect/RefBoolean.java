package com.xiaomi.reflect;

import java.lang.reflect.Field;

/** Stand-in for the OS reflection helper: one (possibly hidden) boolean field, found by name on first use. */
public class RefBoolean {
    private final String mClassName;
    private final String mName;
    private volatile Field mField;

    public RefBoolean(String className, String name) {
        mClassName = className;
        mName = name;
    }

    private Field field() throws ReflectiveOperationException {
        if (mField == null) {
            Field field = Class.forName(mClassName).getDeclaredField(mName);
            field.setAccessible(true);
            mField = field;
        }
        return mField;
    }

    /** Answers the field's value on {@code receiver}. */
    public boolean get(Object receiver) {
        try {
            return field().getBoolean(receiver);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the field on {@code receiver} to {@code value}. */
    public void set(Object receiver, boolean value) {
        try {
            field().setBoolean(receiver, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
