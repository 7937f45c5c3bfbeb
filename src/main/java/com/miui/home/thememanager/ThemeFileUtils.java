package com.miui.home.thememanager;

import com.miui.home.resourcebrowser.ResourceArchive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Archive and folder helpers of the theme code.
 */
public class ThemeFileUtils {
    private ThemeFileUtils() {
    }

    public static boolean unzip(String archive, String folder) {
        return ResourceArchive.extract(archive, folder);
    }

    /** Packs the folder's content (not the folder itself) into the archive. */
    public static boolean zip(String folder, String archive) {
        File root = new File(folder);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            add(out, root, "");
            return true;
        } catch (IOException e) {
            new File(archive).delete();
            return false;
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            if (!name.isEmpty()) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
            }
            for (File child : children) {
                add(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }

    /**
     * Unpacks the theme archive into the folder; the listed top-level entries, archives
     * themselves, are unpacked in turn into folders of their own name instead of kept as files.
     */
    public static boolean copyWithExcludes(String archive, String folder, List<String> nested) {
        if (!ResourceArchive.extract(archive, folder)) {
            return false;
        }
        boolean ok = true;
        for (String name : nested) {
            File file = new File(folder, name);
            if (!file.isFile()) {
                continue;
            }
            File packed = new File(folder, name + ".packed");
            ok &= file.renameTo(packed) && ResourceArchive.extract(packed.getPath(), file.getPath()) && packed.delete();
        }
        return ok;
    }

    /** Moves everything in the source folder into the target folder, then removes the source. */
    public static boolean moveContents(String source, String target) {
        File from = new File(source);
        File[] children = from.listFiles();
        if (children == null) {
            return false;
        }
        File to = new File(target);
        to.mkdirs();
        boolean ok = true;
        for (File child : children) {
            ok &= child.renameTo(new File(to, child.getName()));
        }
        return from.delete() && ok;
    }

    /**
     * Unpacks the archive's files whose names start with one of the prefixes ("" for all) into the
     * folder, moving the dialog's progress on per file; with keepExisting, files already there stay.
     */
    public static void extractEntries(java.util.zip.ZipFile zip, String folder, List<String> prefixes,
            boolean keepExisting, android.app.ProgressDialog dialog) throws IOException {
        java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
        String root = new File(folder).getCanonicalPath() + File.separator;
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            boolean wanted = false;
            for (String prefix : prefixes) {
                wanted |= name.startsWith(prefix);
            }
            File out = new File(folder, name);
            if (wanted && !entry.isDirectory() && out.getCanonicalPath().startsWith(root)
                    && !(keepExisting && out.exists())) {
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    com.miui.home.resourcebrowser.util.FileUtils.copyToFile(in, out);
                }
            }
            if (dialog != null) {
                dialog.incrementProgressBy(1);
            }
        }
    }
}
