package miui.mihome.common;

import java.io.File;

/**
 * The root of the shared storage, under which the caches live.
 */
public class StorageUtils {
    private StorageUtils() {
    }

    public static File getStorageRoot() {
        return StorageHelper.getExternalStorageDirectory();
    }
}
