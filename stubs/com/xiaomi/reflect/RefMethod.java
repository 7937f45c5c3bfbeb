package com.xiaomi.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Stand-in for the OS reflection helper: one (possibly hidden) method, found by name on first use. */
public class RefMethod {
    private final String mClassName;
    private final String mName;
    private final Class<?>[] mParameterTypes;
    private volatile Method mMethod;

    public RefMethod(String className, String name, Class<?>... parameterTypes) {
        mClassName = className;
        mName = name;
        mParameterTypes = parameterTypes;
    }

    private Method method() throws ReflectiveOperationException {
        if (mMethod == null) {
            Method method = Class.forName(mClassName).getDeclaredMethod(mName, mParameterTypes);
            method.setAccessible(true);
            mMethod = method;
        }
        return mMethod;
    }

    /** Calls the method on {@code receiver} (null for a static one) and answers its result. */
    public Object invoke(Object receiver, Object... args) {
        try {
            return method().invoke(receiver, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
