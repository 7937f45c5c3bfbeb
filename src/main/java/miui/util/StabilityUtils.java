/*
 * Holds static helpers for stability diagnostics: checking a process's memory maps for a library,
 * finding a single file by name pattern, reading an app's version code through reflection and
 * writing a heap dump. dumpCroppedHprof combines them with FileUtils and ScoutUtils. It prepares
 * the directory, prunes old .hprof files, dumps the heap, then restricts the dump's permissions
 * through setFilePermission. Caught exceptions come back as return values such as false, an empty
 * Optional or -1.
 */
package miui.util;

import android.annotation.IntRange;
import android.annotation.NonNull;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import dalvik.system.VMDebug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import miui.mqsas.scout.ScoutUtils;

public class StabilityUtils {

    public static final String SYSTEM_SERVER_PROC_NAME = "system_server";
    private static final String TAG = StabilityUtils.class.getSimpleName();

    private StabilityUtils() {
    }

    public static boolean isLibLoaded(@IntRange(from = 0) int pid, @NonNull String libName) {
        // Scans /proc/<pid>/maps line by line with a plain substring match, so "libc" also matches
        // any mapped path that contains it. An unreadable maps file, for example for a pid that
        // has exited, gives false.
        String mapsFile = "/proc/" + pid + "/maps";
        try (BufferedReader reader = new BufferedReader(new FileReader(mapsFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(libName)) {
                    Log.e(TAG, mapsFile + " found track's library");
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e(TAG, mapsFile + " not found track's library: " + libName.toString());
        return false;
    }

    @NonNull
    public static Optional<String> searchFile(@NonNull String dir, @NonNull Pattern pattern) {
        Path path = Paths.get(dir);
        try (Stream<Path> walk = Files.walk(path)) {
            // Walks all subdirectories and matches on file names, keeping the full path of each
            // match, including nested ones.
            String[] files = walk
                    .filter(Files::isRegularFile)
                    .filter(p -> pattern.matcher(p.getFileName().toString()).matches())
                    .map(Path::toString)
                    .toArray(String[]::new);
            // Exactly one match is required: two or more matches, like none, return an empty
            // Optional, so only the log tells the two cases apart.
            if (files.length > 1) {
                Log.w(TAG, "More than one file. Dir: " + dir + ", pattern:" + pattern);
            } else if (files.length == 0) {
                Log.w(TAG, "No file found. Dir: " + dir + ", pattern:" + pattern);
            } else {
                return Optional.of(files[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Optional.empty();
    }

    public static long getVersionCodeByReflect(ApplicationInfo info) {
        long versionCode = -1;
        try {
            // Returns -1 if the field is absent or not accessible, or if info is null and getLong
            // throws.
            Field fieldLongVersionCode = ApplicationInfo.class.getDeclaredField("longVersionCode");
            versionCode = fieldLongVersionCode.getLong(info);
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static boolean dumpCroppedHprof(@NonNull String logDir, @NonNull String fileName) {
        if (!FileUtils.ensureDirExistAndWritable(logDir)) {
            Log.w("DumpHprof", "Can't create dir or dir not writable: " + logDir);
            return false;
        }
        // Old .hprof files in logDir are pruned by ScoutUtils before the new dump is written.
        ScoutUtils.removeHistoricalDumps(logDir, ".hprof", 3);

        String hprofAbsPath = logDir + "/" + fileName;
        try {
            // The cropped variant may not exist on this runtime, so it is looked up reflectively.
            Class<?> mVMDebugClass = Class.forName("dalvik.system.VMDebug");
            Method mDumpHprofDataMethod = mVMDebugClass.getDeclaredMethod("dumpHprofData", String.class, boolean.class, boolean.class);
            // The last boolean is false while a library test is running. If the three-argument
            // method is missing or the call fails, a plain full dump to the same path is tried
            // instead.
            mDumpHprofDataMethod.invoke(null, hprofAbsPath, true, !ScoutUtils.isLibraryTest());
        } catch (Exception e) {
            Log.e("DumpHprof", "dump cropped hprof failed. Probably not ported. Try normal.", e);
            try {
                VMDebug.dumpHprofData(hprofAbsPath);
            } catch (Exception e2) {
                Log.e("DumpHprof", "dump normal failed. ", e2);
                return false;
            }
        }
        // Readable and writable by owner and group only, so other apps cannot read the dump.
        return setFilePermission(hprofAbsPath, 0660, -1, -1);
    }

    public static boolean setFilePermission(@NonNull String filePath, int mode, int uid, int gid) {
        // Ownership is left unchanged by passing -1 for both ids; any nonzero errno is logged and
        // returned as false.
        int errno = android.os.FileUtils.setPermissions(filePath, mode, -1, -1);
        if (errno != 0) {
            Log.w("setFilePermission", "Failed with errno: " + errno + ". file: " + filePath);
            return false;
        }
        return true;
    }
}
