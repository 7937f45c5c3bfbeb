/*
 * Keeps system exception events as Parcel-marshalled files under a directory tied to the build
 * fingerprint, so they can be read back after a restart. writeEvent marshals an event and names
 * its file from the MD5 of those bytes plus the event's class name, timestamp and pid.
 * getUnhandledEvents reads every .bin file, drops any whose name does not start with the MD5 of
 * its content, and returns the rest oldest first. removeEvent rebuilds the same name from the
 * event to delete its file. Public methods lock the singleton, whose constructor clears other
 * builds' directories once.
 */
package miui.mqsas.sdk.event;

import android.os.Build;
import android.os.FileUtils;
import android.os.Parcel;
import android.os.SystemProperties;
import android.util.Slog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

import libcore.io.IoUtils;
import libcore.util.HexEncoding;

import miui.mqsas.scout.ScoutUtils;

public class UnhandledEventStorage {
    private static final String BASE_DIR = "/data/miuilog/stability/unhandledevent";
    private static final int MAX_EVENT_SIZE = 10;
    private static final String SEPARATOR = "_";
    private static final String SUFFIX = ".bin";
    private static final String TAG = "UnhandledEventStorage";
    private static final String TMP_SUFFIX = ".tmp";
    private static UnhandledEventStorage sInstance;
    /**
     * Hashing the fingerprint gives each build its own subdirectory, which is what lets the
     * constructor treat every other sibling as stale.
     */
    private static final String DUMP_DIR = BASE_DIR + "/" + SystemProperties.digestOf(Build.FINGERPRINT);
    private static boolean isDebug = false;

    private UnhandledEventStorage() {
        // Dumps are kept per build fingerprint; drop everything left over from other builds.
        new File(BASE_DIR).listFiles(dir -> {
            if (!DUMP_DIR.equals(dir.getAbsolutePath())) {
                FileUtils.deleteContentsAndDir(dir);
                Slog.i(TAG, "Fingerprint changed, wiping " + dir);
            }
            return false;
        });
    }

    public synchronized ArrayList<ExceptionEvent> getUnhandledEvents() {
        ArrayList<ExceptionEvent> events;
        events = new ArrayList<>();
        // The filter is only used to visit each file; nothing is collected by listFiles itself.
        new File(DUMP_DIR).listFiles(file -> {
            // An interrupted write can leave a name ending in ".bin.tmp", which this suffix check
            // skips.
            if (file.getName().endsWith(SUFFIX)) {
                ExceptionEvent event = readEvent(file);
                if (event != null) {
                    events.add(event);
                    if (isDebug) {
                        Slog.i(TAG, "getUnhandledEvents, already readEvent: " + event.getType() + ", pid = " + event.mPid);
                    }
                }
            }
            return false;
        });
        try {
            // Sorts oldest first; Collections.sort is stable, so equal timestamps keep the order
            // in which files were listed.
            Collections.sort(events, (lhs, rhs) -> Long.compare(lhs.getTimeStamp(), rhs.getTimeStamp()));
        } catch (IllegalArgumentException e) {
            Slog.w(TAG, "Compare file failed! " + e);
        }
        return events;
    }

    public static synchronized UnhandledEventStorage getInstance() {
        if (sInstance == null) {
            sInstance = new UnhandledEventStorage();
        }
        return sInstance;
    }

    public synchronized void writeEvent(ExceptionEvent event) {
        // Only events that pass ensureReport and isSystem are stored, and only when the dump
        // directory can be ensured; otherwise the call does nothing.
        if (event.ensureReport() && event.isSystem() && ScoutUtils.ensureDumpDir(DUMP_DIR)) {
            ParcelableExceptionEvent parcelableEvent = ParcelableExceptionEvent.obtain(event);
            if (parcelableEvent == null) {
                return;
            }
            // Old dumps are pruned against MAX_EVENT_SIZE before the new file is added.
            ScoutUtils.removeHistoricalDumps(DUMP_DIR, SUFFIX, MAX_EVENT_SIZE);
            Parcel p = Parcel.obtain();
            parcelableEvent.writeToParcel(p, 0);
            byte[] bytes = p.marshall();
            // The MD5 must be set before getFileFromEvent runs, because it becomes the start of
            // the file name that readEvent later checks.
            event.setMd5sum(calculateMD5(bytes));
            writeToFile(bytes, getFileFromEvent(event));
            if (isDebug) {
                Slog.i(TAG, "already writeEvent: " + event.getType() + ", pid = " + event.mPid);
            }
            p.recycle();
        }
    }

    public synchronized void removeEvent(ExceptionEvent e) {
        File file = getFileFromEvent(e);
        // A missing file is not treated as an error; only a failed delete of an existing file is
        // logged.
        if (file.exists() && !file.delete()) {
            Slog.w(TAG, "Failed to remove " + file);
        }
        if (isDebug) {
            Slog.i(TAG, "already removeEvent: " + file.getAbsolutePath());
        }
    }

    private static File getFileFromEvent(ExceptionEvent event) {
        if (isDebug) {
            Slog.i(TAG, "getFileFromEvent " + event.getMd5sum() + SEPARATOR + event.getClass().getSimpleName() + SEPARATOR + event.getTimeStamp() + SEPARATOR + event.mPid + SUFFIX);
        }
        // The name uses the runtime subclass's simple name. For example, timestamp 1700 and pid 42
        // give "<md5>_<SimpleName>_1700_42.bin", so removeEvent needs the same MD5, timestamp and
        // pid that were used when writing.
        return new File(DUMP_DIR, event.getMd5sum() + SEPARATOR + event.getClass().getSimpleName() + SEPARATOR + event.getTimeStamp() + SEPARATOR + event.mPid + SUFFIX);
    }

    private static ExceptionEvent readEvent(File file) {
        byte[] bytes = readFromFile(file);
        if (bytes == null || bytes.length == 0) {
            Slog.w(TAG, file.getName() + " not exist or empty");
            return null;
        }
        String md5sum = calculateMD5(bytes);
        // Any change to the stored bytes changes the hex digest, so a truncated or altered file is
        // skipped here, though it stays on disk.
        if (!file.getName().startsWith(md5sum)) {
            Slog.w(TAG, "md5sum is not consistent with file: " + file.getName());
            return null;
        }
        Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it is rewound before the
        // event is decoded.
        p.setDataPosition(0);
        ExceptionEvent event = ParcelableExceptionEvent.CREATOR.createFromParcel(p).getEvent();
        if (event == null) {
            p.recycle();
            return null;
        }
        event.setMd5sum(md5sum);
        p.recycle();
        return event;
    }

    private static void writeToFile(byte[] data, File file) {
        int length = data.length;
        // Writing to a sibling temporary file and then renaming it means a reader sees either no
        // .bin file or a complete one.
        File tmp = new File(file.toPath() + TMP_SUFFIX);
        try (FileOutputStream fos = new FileOutputStream(tmp)) {
            fos.write(data, 0, length);
            fos.flush();
            tmp.renameTo(file);
            // Passing -1 for uid and gid leaves the file's owner and group unchanged and only sets
            // the mode.
            FileUtils.setPermissions(file, 0755, -1, -1);
        } catch (IOException e) {
            Slog.e(TAG, "failed to write to " + tmp + ": " + e);
        } finally {
            // Removes the temporary file whenever the write failed or the rename did not move it.
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    private static byte[] readFromFile(File file) {
        try {
            // A read failure returns null, which readEvent handles the same way as an empty file.
            return IoUtils.readFileAsByteArray(file.getAbsolutePath());
        } catch (IOException e) {
            Slog.e(TAG, "Failed to read " + file + ": " + e);
            return null;
        }
    }

    private static String calculateMD5(byte[] data) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            Slog.w(TAG, "calculateMD5 failed: " + e);
        }
        // A 16-byte MD5 digest becomes a 32-character hex string, which is the prefix matched by
        // readEvent.
        return HexEncoding.encodeToString(digest);
    }
}
