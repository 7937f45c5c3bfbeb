package miuix.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for the miuix core utilities (not served): file and path helpers. */
public class FileUtils {
    /** Copies src over dest; false if src can't be read or dest can't be written. */
    public static boolean copyFile(File src, File dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The directory path with exactly one trailing separator. */
    public static String normalizeDirectoryName(String dir) {
        if (dir == null || dir.endsWith(File.separator)) {
            return dir;
        }
        return dir + File.separator;
    }

    /** The last element of the path. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf(File.separatorChar);
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** The text after the last dot of the file name, or "" when it has none. */
    public static String getExtension(String fileName) {
        String name = getFileName(fileName);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
