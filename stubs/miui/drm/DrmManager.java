package miui.drm;

import java.io.File;

/** Stand-in for the OS theme rights (DRM) checker: no rights server is reachable, so no right is ever legal. */
public class DrmManager {

    public boolean isLegal(String hash, File rightsFile) {
        return false;
    }
}
