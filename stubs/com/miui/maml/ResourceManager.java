package com.miui.maml;

import org.w3c.dom.Element;

/** Stand-in for the markup renderer's resource manager (not served): its loader loads nothing, so there is no manifest. */
public class ResourceManager {
    private final ResourceLoader mLoader;

    public ResourceManager(ResourceLoader loader) {
        mLoader = loader;
    }

    /** The root of the scene manifest: none, as the loader loads nothing. */
    public Element getManifestRoot() {
        return null;
    }
}
