package miui.os;

/**
 * Stand-in for the OS preinstall and cutout registry: this device registers no preinstalled app
 * path and no per-app cutout mode.
 */
public final class MiuiInit {

    private MiuiInit() {
    }

    /** The path a preinstalled app was installed from, or null when the OS lists none. */
    public static String getMiuiPreinstallAppPath(String packageName) {
        return null;
    }

    /** The cutout mode set for the package; 0 is the default mode. */
    public static int getCutoutMode(String packageName) {
        return 0;
    }
}
