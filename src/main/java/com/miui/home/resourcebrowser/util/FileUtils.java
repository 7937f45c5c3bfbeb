/*
 * Wraps the platform's helpers for setting permissions and copying a stream to a file, and builds
 * on them to create folder chains with a mode, owner and group, and to copy files or whole folder
 * trees. mkdirsWithPermissions, createDirectory and setDirPermissions all lead to the same
 * recursive mkdirs.
 */
package com.miui.home.resourcebrowser.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the resource browser: folders created with permissions, streams written to
 * files, files and folders copied.
 */
public class FileUtils {
    private FileUtils() {
    }

    public static int setPermissions(String path, int mode, int uid, int gid) {
        return android.os.FileUtils.setPermissions(path, mode, uid, gid);
    }

    public static int setPermissions(File file, int mode, int uid, int gid) {
        return setPermissions(file.getAbsolutePath(), mode, uid, gid);
    }

    /**
     * Creates the folder and any missing parents, giving each folder it creates the mode.
     */
    public static boolean mkdirs(File dir, int mode, int uid, int gid) {
        if (dir == null) {
            return false;
        }
        // An existing path counts as success only when it is a folder, and its permissions are
        // left alone.
        if (dir.exists()) {
            return dir.isDirectory();
        }
        File parent = dir.getParentFile();
        // Parents are made first, top down, so each folder this call creates gets the mode while
        // existing ones are untouched.
        if (parent != null && !parent.exists() && !mkdirs(parent, mode, uid, gid)) {
            return false;
        }
        if (!dir.mkdir()) {
            return false;
        }
        setPermissions(dir, mode, uid, gid);
        return true;
    }

    public static boolean mkdirsWithPermissions(File dir, int mode, int uid, int gid) {
        return mkdirs(dir, mode, uid, gid);
    }

    public static boolean createDirectory(File dir, int mode, int uid, int gid) {
        return mkdirs(dir, mode, uid, gid);
    }

    /**
     * Creates the folder if needed and sets the mode on it either way.
     */
    public static boolean setDirPermissions(File dir, int mode, int uid, int gid) {
        boolean made = mkdirs(dir, mode, uid, gid);
        // mkdirs also returns true for a folder that already exists, so in that case the mode is
        // applied here as well.
        if (made) {
            setPermissions(dir, mode, uid, gid);
        }
        return made;
    }

    public static boolean ensureFolder(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // Unlike mkdirs, this sets no permissions.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean copyToFile(InputStream in, File file) {
        return android.os.FileUtils.copyToFile(in, file);
    }

    public static boolean writeStreamToFile(InputStream in, File file) {
        return copyToFile(in, file);
    }

    /**
     * Copies a file, or a folder with everything in it.
     */
    public static boolean copy(File source, File target) {
        if (source.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                return false;
            }
            File[] children = source.listFiles();
            boolean ok = true;
            if (children != null) {
                for (File child : children) {
                    // &= keeps copying the remaining children after one fails, and the result is
                    // false if any of them failed.
                    ok &= copy(child, new File(target, child.getName()));
                }
            }
            return ok;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A file copy opens the source and closes it after the copy; an IOException, such as a
        // missing source, gives false.
        try (InputStream in = new FileInputStream(source)) {
            return copyToFile(in, target);
        } catch (IOException e) {
            return false;
        }
    }
}
