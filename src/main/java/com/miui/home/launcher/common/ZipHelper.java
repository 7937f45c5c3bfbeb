package com.miui.home.launcher.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files and whole directories into one zip file; each given root keeps its own name as the
 * top folder of its entries.
 */
public class ZipHelper {
    private static final String TAG = "ZipHelper";

    private ZipHelper() {
    }

    /** Returns whether the zip was written; roots that don't exist are skipped. */
    public static boolean zipFiles(File[] files, String zipPath) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    addEntry(out, file, file.getName());
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "zipFiles failed: " + zipPath, e);
            return false;
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        out.closeEntry();
    }
}
