package miui.maml;

import android.graphics.Bitmap;

import org.w3c.dom.Element;

/** Stand-in for the OS markup renderer's resource manager (not served): its loader loads nothing. */
public class ResourceManager {
    protected final ResourceLoader mLoader;

    public ResourceManager(ResourceLoader loader) {
        mLoader = loader;
    }

    /** The root of the package manifest: none, as the loader loads nothing. */
    public Element getManifestRoot() {
        return null;
    }

    /** A bitmap of the package: none, as the loader loads nothing. */
    public Bitmap getBitmap(String src) {
        return null;
    }
}
