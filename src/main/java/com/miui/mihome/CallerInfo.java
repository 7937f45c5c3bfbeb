package com.miui.mihome;

/**
 * Names the method that calls method() or location(), read from the current stack.
 */
public class CallerInfo {
    private CallerInfo() {
    }

    /** Returns the first frame after the run of CallerInfo frames, which is the caller of method() or location(). */
    private static StackTraceElement caller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String self = CallerInfo.class.getName();
        for (int i = 0; i < trace.length - 1; i++) {
            if (self.equals(trace[i].getClassName()) && !self.equals(trace[i + 1].getClassName())) {
                return trace[i + 1];
            }
        }
        return null;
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
