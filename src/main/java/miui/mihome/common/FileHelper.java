package miui.mihome.common;

import java.io.File;

/**
 * File helpers of the theme import.
 */
public class FileHelper {
    private FileHelper() {
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /** The last part of the path. */
    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }
}
