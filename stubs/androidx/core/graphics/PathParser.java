package androidx.core.graphics;

import android.graphics.Path;

/** Stand-in for the androidx PathParser (not served): hands on to the platform's path-data parser. */
public final class PathParser {
    private PathParser() {
    }

    public static Path createPathFromPathData(String pathData) {
        return android.util.PathParser.createPathFromPathData(pathData);
    }
}
