package com.tencent.matrix.resource.watcher;

import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/** Stand-in for the Matrix heap dumper (not served): writes an hprof through android.os.Debug. */
public class AndroidHeapDumper {
    private static final String TAG = "Matrix.AndroidHeapDumper";

    private final DumpStorageManager mDumpStorageManager;

    public AndroidHeapDumper(Context context, DumpStorageManager dumpStorageManager) {
        mDumpStorageManager = dumpStorageManager;
    }

    /** Dumps the heap; returns the file, or null on failure. */
    public File dumpHeap() {
        File hprofFile = mDumpStorageManager.newHprofFile();
        if (hprofFile == null) {
            return null;
        }
        try {
            Debug.dumpHprofData(hprofFile.getAbsolutePath());
            return hprofFile;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "failed to dump heap into " + hprofFile, e);
            return null;
        }
    }
}
