/*
 * Hands out the two named slf4j markers that route events: the file marker forces file output and
 * bypasses the level check, while the file-only marker keeps an event off Logcat.
 */
package com.miui.creation.logger.inner;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class Markers {

    private static Marker fileMarker;
    private static Marker fileOnlyMarker;

    public static Marker getFileMarker() {
        if (fileMarker == null) {
            fileMarker = MarkerFactory.getMarker("XCFileMarker");
        }
        return fileMarker;
    }

    public static Marker getFileOnlyMarker() {
        if (fileOnlyMarker == null) {
            fileOnlyMarker = MarkerFactory.getMarker("XCFileOnlyMarker");
        }
        return fileOnlyMarker;
    }
}
