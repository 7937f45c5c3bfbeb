package com.tencent.matrix.trace.core;

/** Stand-in for the Matrix method tracer (not served): method enter and exit marks are not recorded. */
public final class AppMethodBeat {
    private AppMethodBeat() {
    }

    /** Marks entry to the method with the given id. */
    public static void i(int methodId) {
    }

    /** Marks exit from the method with the given id. */
    public static void o(int methodId) {
    }
}
