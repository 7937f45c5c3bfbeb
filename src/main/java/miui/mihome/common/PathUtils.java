package miui.mihome.common;

import java.io.File;

/**
 * Folder path helpers.
 */
public class PathUtils {
    private PathUtils() {
    }

    /** The folder path with one trailing separator; "" stays "". */
    public static String normalizeFolder(String path) {
        if (path == null || path.isEmpty() || path.endsWith(File.separator)) {
            return path;
        }
        return path + File.separator;
    }
}
