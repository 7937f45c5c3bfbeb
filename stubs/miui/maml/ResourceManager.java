package miui.maml;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/** Stand-in for the OS markup renderer's resource manager (not served): reads the package's manifest, no bitmaps. */
public class ResourceManager {
    protected final ResourceLoader mLoader;

    public ResourceManager(ResourceLoader loader) {
        mLoader = loader;
    }

    /** The root element of the package's manifest.xml, or null when the loader has none. */
    public Element getManifestRoot() {
        byte[] manifest = mLoader == null ? null : mLoader.getFile("manifest.xml");
        if (manifest == null) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(manifest)).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** A bitmap of the package: none, as the loader loads nothing. */
    public Bitmap getBitmap(String src) {
        return null;
    }
}
