package miui.maml.util;

import miui.maml.ResourceLoader;

/** Stand-in for the OS markup renderer's zip resource loader (not served): names the archive, loads nothing from it. */
public class ZipResourceLoader extends ResourceLoader {
    private final String mPath;

    public ZipResourceLoader(String path) {
        mPath = path;
    }
}
