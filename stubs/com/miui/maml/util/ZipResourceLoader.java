package com.miui.maml.util;

import com.miui.maml.ResourceLoader;

/** Stand-in for the markup renderer's zip resource loader (not served): names the archive, loads nothing from it. */
public class ZipResourceLoader extends ResourceLoader {
    private final String mPath;
    private final String mPrefix;

    public ZipResourceLoader(String path) {
        this(path, "");
    }

    public ZipResourceLoader(String path, String prefix) {
        mPath = path;
        mPrefix = prefix;
    }
}
