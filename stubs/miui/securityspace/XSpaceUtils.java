package miui.securityspace;

/** Stand-in for the OS second-app-space (XSpace) helpers: paths of its user's external storage. */
public final class XSpaceUtils {
    private static final String XSPACE_EXTERNAL_PATH = "/storage/emulated/" + XSpaceUserHandle.USER_XSPACE;

    private XSpaceUtils() {
    }

    public static boolean isXSpaceExternalPath(String path) {
        return path != null && (path.equals(XSPACE_EXTERNAL_PATH) || path.startsWith(XSPACE_EXTERNAL_PATH + "/"));
    }
}
