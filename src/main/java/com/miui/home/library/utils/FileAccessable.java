package com.miui.home.library.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Read access to one file by its path. */
public interface FileAccessable {
    boolean exists();

    InputStream getInputStream() throws IOException;

    /** Hands out one accessor per path and keeps it until clearCache, e.g. after a locale change. */
    class Factory {
        private static final Map<String, FileAccessable> sCache = new ConcurrentHashMap<>();

        public static FileAccessable create(String path) {
            return sCache.computeIfAbsent(path, p -> new FileAccessable() {
                private final File mFile = new File(p);

                @Override
                public boolean exists() {
                    return mFile.exists();
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return new FileInputStream(mFile);
                }
            });
        }

        public static void clearCache() {
            sCache.clear();
        }
    }
}
