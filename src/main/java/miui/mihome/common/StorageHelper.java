package miui.mihome.common;

import android.os.Environment;

import java.io.File;

/**
 * The shared storage the resource folders live on.
 */
public class StorageHelper {
    private StorageHelper() {
    }

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
