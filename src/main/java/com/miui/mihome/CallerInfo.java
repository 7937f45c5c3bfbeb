package com.miui.mihome;

/**
 * Names the method that calls method() or location(), read from the current stack.
 */
public class CallerInfo {
    private CallerInfo() {
    }

    /** Frame 0 is getStackTrace, 1 is caller(), 2 is method() or location(), 3 is their caller. */
    private static StackTraceElement caller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        return trace.length > 3 ? trace[3] : null;
    }

    public static String method() {
        StackTraceElement e = caller();
        return e == null ? "" : e.getClassName() + "." + e.getMethodName();
    }

    public static String location() {
        StackTraceElement e = caller();
        return e == null ? "" : e.getFileName() + ":" + e.getLineNumber();
    }
}
