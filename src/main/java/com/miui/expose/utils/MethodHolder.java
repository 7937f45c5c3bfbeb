/*
 * Resolves a declared method lazily on the first invoke, using a ClassHolder for the owner and
 * ParameterTypes for the signature, opens it with setAccessible and caches it. A missing method is
 * remembered so later calls fail at once. Failures from lookup and from the call itself come out
 * as ReflectiveOperationError.
 */
package com.miui.expose.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodHolder {
    private volatile boolean initialized;
    private volatile Method method;
    private String name;
    private ParameterTypes parameterTypes;
    private ClassHolder type;

    public MethodHolder(ClassHolder type, String name, ParameterTypes parameterTypes) {
        this.type = type;
        this.name = name;
        this.parameterTypes = parameterTypes;
    }

    public Object invoke(Object obj, Object... params) {
        if (initialized) {
            // A null method after initialization means an earlier lookup found no method, and the
            // message is rebuilt from name, parameter types and owning class.
            if (this.method == null) {
                throw new ReflectiveOperationError(new NoSuchMethodException(buildExceptionMessage()));
            }
        } else {
            // Marked only after the lookup settles; two threads racing here may each resolve the
            // method, and each publishes an already opened one.
            try {
                // If a parameter or owner class is missing, ReflectiveOperationError escapes
                // uncaught here, initialized stays false, and the lookup runs again on the next
                // call.
                Class<?>[] types = parameterTypes.get();
                // getDeclaredMethod sees only methods declared on this exact class, not inherited
                // ones.
                Method resolved = this.type.get().getDeclaredMethod(this.name, types);
                resolved.setAccessible(true);
                this.method = resolved;
            } catch (NoSuchMethodException e) {
                initialized = true;
                throw new ReflectiveOperationError(e);
            }
            initialized = true;
        }
        try {
            // Exceptions thrown by the target method arrive as InvocationTargetException and are
            // wrapped below.
            return this.method.invoke(obj, params);
        } catch (IllegalAccessException | InvocationTargetException e2) {
            throw new ReflectiveOperationError(e2);
        }
    }

    /**
     * Builds text such as "run(int, java.lang.String) is not found in" followed by the holder's
     * class name, with empty parentheses for no parameters.
     */
    private String buildExceptionMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.name).append("(");
        Class<?>[] types = parameterTypes.get();
        if (types.length > 0) {
            sb.append(types[0].getName());
            for (int i = 1; i < types.length; i++) {
                sb.append(", ").append(types[i].getName());
            }
        }
        sb.append(")").append(" is not found in ");
        return sb.append(this.type.getName()).toString();
    }
}
