package com.android.internal.os;

/** Stand-in for the OS app-compat zygote arguments: the target SDK, the disabled compat changes and the remaining arguments. */
public class CompatArgs {
    public final int targetSdkVersion;
    public final long[] disabledCompatChanges;
    public final String[] argv;

    public CompatArgs(int targetSdkVersion, long[] disabledCompatChanges, String[] argv) {
        this.targetSdkVersion = targetSdkVersion;
        this.disabledCompatChanges = disabledCompatChanges;
        this.argv = argv;
    }
}
