package miui.util;

import java.io.File;

public class FileUtils {
    public static String getName(String path) {
        String name;
        // Null or empty input gives "". The extension is cut at the last dot of the final name, so
        // "a.b/c" returns "c" with a separator of '/'.
        if (path != null && path.length() != 0) {
            int separatorIndex = path.lastIndexOf(File.separatorChar);
            if (separatorIndex < 0) {
                separatorIndex = -1;
            }
            int dotIndex = path.lastIndexOf(".");
            if (dotIndex <= separatorIndex) {
                name = path.substring(separatorIndex + 1);
            } else {
                name = path.substring(separatorIndex + 1, dotIndex);
            }
            return name;
        }
        return "";
    }

    public static boolean ensureDirExistAndWritable(File dir) {
        // A directory that already exists is never created again; true only if it exists or was
        // made and is writable.
        return (dir.exists() || dir.mkdirs()) && dir.canWrite();
    }

    public static boolean ensureDirExistAndWritable(String dirPath) {
        return ensureDirExistAndWritable(new File(dirPath));
    }
}
