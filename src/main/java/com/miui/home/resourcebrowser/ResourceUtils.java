package com.miui.home.resourcebrowser;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.miui.home.resourcebrowser.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import miui.resourcebrowser.util.ResourceHelper;

/**
 * Path, URI, file and shell helpers of the theme screens.
 */
public class ResourceUtils {
    private static final String TAG = "ResourceUtils";

    private ResourceUtils() {
    }

    /** A URI for a path: URLs and content URIs as they are, files as file URIs. */
    public static Uri toUri(String path) {
        return path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return ResourceHelper.getPathFromUri(context, uri);
    }

    /** Files shipped with the system cannot be deleted. */
    public static boolean isDeletablePath(String path) {
        return path != null && !path.startsWith("/system");
    }

    /** Writes the stream to the file, making its folder when needed. */
    public static boolean writeTo(InputStream in, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return FileUtils.copyToFile(in, file);
    }

    /** The name as a relative folder path, ending with a separator. */
    public static String toDirectoryPath(String name) {
        return name.endsWith(File.separator) ? name : name + File.separator;
    }

    /** Runs the formatted command with sh and waits for it; false when it fails. */
    public static boolean execShell(String format, String... args) {
        String command = String.format(format, (Object[]) args);
        Process process = null;
        try {
            process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            InputStream out = process.getInputStream();
            byte[] buffer = new byte[4096];
            while (out.read(buffer) != -1) {
                // discard the output so the command cannot block on a full pipe
            }
            out.close();
            return process.waitFor() == 0;
        } catch (IOException e) {
            Log.w(TAG, "cannot run " + command, e);
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static boolean runCommand(String format, String... args) {
        return execShell(format, args);
    }
}
