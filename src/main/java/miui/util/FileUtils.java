package miui.util;

import java.io.File;

public class FileUtils {
    public static String getName(String path) {
        String name;
        // Null or empty input gives "". The extension is cut at the last dot of the final name, so
        // "a.b/c" returns "c" with a separator of '/'.
        if (path != null && path.length() != 0) {
            int index1 = path.lastIndexOf(File.separatorChar);
            if (index1 < 0) {
                index1 = -1;
            }
            int index2 = path.lastIndexOf(".");
            if (index2 <= index1) {
                name = path.substring(index1 + 1);
            } else {
                name = path.substring(index1 + 1, index2);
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
