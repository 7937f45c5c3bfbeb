package com.tencent.matrix.resource.watcher;

import android.content.Context;

import java.io.File;

/** Stand-in for the Matrix heap dump storage (not served): hands out new .hprof files in the app's cache. */
public class DumpStorageManager {
    private final Context mContext;

    public DumpStorageManager(Context context) {
        mContext = context;
    }

    /** Returns a new file for a heap dump, or null when the dump folder can't be made. */
    public File newHprofFile() {
        File dir = new File(mContext.getCacheDir(), "matrix_resource");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "dump_" + System.currentTimeMillis() + ".hprof");
    }
}
