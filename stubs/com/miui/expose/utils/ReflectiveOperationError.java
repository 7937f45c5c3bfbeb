package com.miui.expose.utils;

/** Stand-in for the reflection helpers' unchecked failure (not served): wraps the reflective exception. */
public class ReflectiveOperationError extends Error {
    public ReflectiveOperationError(Throwable cause) {
        super(cause);
    }
}
