package com.miui.launcher.overlay;

import android.os.Build;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/** Writes the device build that the overlay client runs on into dumps. */
public class BuildInfo {

    public static void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("    sdk: " + Build.VERSION.SDK_INT);
        writer.println("    incremental: " + Build.VERSION.INCREMENTAL);
        writer.println("    fingerprint: " + Build.FINGERPRINT);
    }
}
