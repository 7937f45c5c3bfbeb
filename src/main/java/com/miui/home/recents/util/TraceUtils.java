package com.miui.home.recents.util;

import android.os.Trace;

/** Marks sections of the recents animations in the system trace. */
public class TraceUtils {
    /** Trace names are limited to 127 characters; longer ones are cut. */
    private static final int MAX_SECTION_NAME_LENGTH = 127;

    public static void beginSection(String sectionName) {
        Trace.beginSection(sectionName.length() > MAX_SECTION_NAME_LENGTH
                ? sectionName.substring(0, MAX_SECTION_NAME_LENGTH) : sectionName);
    }

    public static void endSection() {
        Trace.endSection();
    }
}
