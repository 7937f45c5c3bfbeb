package com.miui.home.resourcebrowser;

import android.util.Log;

import com.miui.home.resourcebrowser.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks resource archives (themes, lock styles) into folders.
 */
public class ResourceArchive {
    private ResourceArchive() {
    }

    /**
     * Unpacks the archive into the folder, which is made when missing; entries that would land
     * outside it are skipped. False when the archive cannot be read.
     */
    public static boolean extract(String archive, String folder) {
        File target = new File(folder);
        target.mkdirs();
        try (ZipFile zip = new ZipFile(archive)) {
            String root = target.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    FileUtils.copyToFile(in, out);
                }
            }
            return true;
        } catch (IOException e) {
            Log.w("ResourceArchive", "cannot unpack " + archive, e);
            return false;
        }
    }
}
