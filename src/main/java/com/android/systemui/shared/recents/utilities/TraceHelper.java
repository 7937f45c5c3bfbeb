package com.android.systemui.shared.recents.utilities;

import android.os.Trace;

import java.util.function.Supplier;

/** Runs a piece of work that may call other processes, marked in the system trace under its name. */
public class TraceHelper {
    public static <T> T allowIpcs(String rpcName, Supplier<T> supplier) {
        Trace.beginSection(rpcName);
        try {
            return supplier.get();
        } finally {
            Trace.endSection();
        }
    }
}
