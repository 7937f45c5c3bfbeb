package miui.mihome.common;

import java.io.File;

/**
 * What this process may do on the device.
 */
public class SystemHelper {
    private SystemHelper() {
    }

    /** Whether the app may write the shared data folder, where the system keeps theme imports. */
    public static boolean hasDataAccess() {
        File media = new File("/data/media");
        return media.canRead() && media.canWrite();
    }
}
