/*
 * A Binder service that lets another process back up and restore launcher home data. backupHome
 * gathers each launcher mode's database, the category database, every shared-preferences file and
 * widget data as bundles, each holding a name and a read-only file descriptor. restoreHome writes
 * the same kinds of data back from content URIs, copies icons into a cache folder, then ends the
 * process. Both run under the launcher provider's lock, so they cannot interleave with each other
 * or with other code synchronizing on that lock.
 */
package com.miui.home.launcher.cloudbackup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherCategory;
import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.StorageContextGetter;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.WidgetManagerUtils;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.launcher.utils.LauncherUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import miuix.core.util.FileUtils;

public class BackupRestoreHomeService extends Service {
    @Override
    protected void attachBaseContext(Context base) {
        // The base context is replaced by the one the storage getter returns; backup and restore
        // obtain their working context through the same getter.
        super.attachBaseContext(StorageContextGetter.getContext(base));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBackupRestoreHomeStub;
    }

    /**
     * Implements both remote calls; each reports failure through its return value (null or false)
     * rather than by throwing.
     */
    private IBackupRestoreHome.Stub mBackupRestoreHomeStub = new IBackupRestoreHome.Stub() {
        @Override
        public List<Bundle> backupHome() throws RemoteException {
            LauncherProvider launcherProvider = Application.getLauncherApplication(BackupRestoreHomeService.this).getLauncherProvider();
            // Backup also refuses a provider that exists but is not ready yet, while restore only
            // checks for null.
            if (launcherProvider == null || !launcherProvider.isReady()) {
                Log.e("Launcher.Backup", "launcherProvider is unready");
                return null;
            }

            Context context = StorageContextGetter.getContext(BackupRestoreHomeService.this);
            // Everything below runs under the provider's lock, so other code synchronizing on it
            // waits until the file list is complete.
            synchronized (launcherProvider.getLock()) {
                List<Bundle> fileInfos = new ArrayList<>();
                try {
                    for (LauncherMode mode : LauncherModeController.getAllModes()) {
                        // A mode that returns null adds no entry to the list.
                        Bundle launcherDatabaseInfo = mode.backupDatabaseFile(context);
                        if (null != launcherDatabaseInfo) {
                            fileInfos.add(launcherDatabaseInfo);
                        }
                    }
                    Bundle categoryDatabaseInfo = LauncherCategory.backupDatabase(context);
                    if (categoryDatabaseInfo != null) {
                        fileInfos.add(categoryDatabaseInfo);
                    }
                    // The sample prefs file is asked for only to find its parent, the
                    // shared-preferences directory; every file in that directory is sent.
                    File mPrefsFileSample = LauncherUtils.getSharedPrefsFile(context, "foo");
                    File mPrefsDir = new File(mPrefsFileSample.getParentFile().getCanonicalPath());

                    File[] list = mPrefsDir.listFiles();
                    for (File file : list) {
                        // rwxrw-rw-
                        Os.chmod(file.getCanonicalPath(), 0766);
                        fileInfos.add(createFileInfoBundle(file));
                    }

                    // Widget bundles are added last, after the databases and prefs files.
                    List<Bundle> mamlBundleInfos = MIUIWidgetCompat.backupMaMls(context);
                    fileInfos.addAll(mamlBundleInfos);
                    return fileInfos;
                } catch (IOException e) {
                    // On an I/O or errno failure the partly built list is dropped and the caller
                    // gets null, the same as for an unready provider.
                    Log.e("Launcher.Backup", "IOException when backup home files", e);
                } catch (ErrnoException e) {
                    Log.e("Launcher.Backup", " ErrnoException when backup home files");
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public boolean restoreHome(List<Uri> metadataUris, List<Uri> resourceUris) throws RemoteException {
            LauncherProvider launcherProvider = Application.getLauncherApplication(BackupRestoreHomeService.this).getLauncherProvider();
            if (launcherProvider == null) {
                Log.e("Launcher.Backup", "launcherProvider is null");
                return false;
            }
            Context context = StorageContextGetter.getContext(BackupRestoreHomeService.this);
            synchronized (launcherProvider.getLock()) {
                try {
                    // Widget bindings are cleared only on an unlocked device; on a locked one
                    // restore continues with the existing bindings.
                    if (Utilities.isDeviceUnlocked()) {
                        Log.d("Launcher.Backup", "restoreHome : clear up widgets");
                        WidgetManagerUtils.unbindAllWidgets(context);
                    }

                    // Each mode and the category database pick their own files out of the same
                    // metadata URI list.
                    for (LauncherMode mode : LauncherModeController.getAllModes()) {
                        mode.restoreDatabaseFile(context, metadataUris);
                    }
                    LauncherCategory.restoreDatabase(context, metadataUris);

                    File mPrefsFileSample = LauncherUtils.getSharedPrefsFile(context, "foo");
                    File mPrefsDir = new File(mPrefsFileSample.getParentFile().getCanonicalPath());

                    // The prefs directory is created if absent; if that fails, restore returns
                    // false even though the databases were already restored. Only URIs whose last
                    // segment has an xml extension are copied into it.
                    if (mPrefsDir.exists() || mPrefsDir.mkdirs()) {
                        for (Uri uri : metadataUris) {
                            String fileName = uri.getLastPathSegment();
                            if ("xml".equalsIgnoreCase(FileUtils.getExtension(fileName))) {
                                File dest = new File(mPrefsDir, fileName);
                                // The canonical check skips any name that resolves outside the
                                // prefs directory, for example through a ".." segment.
                                if (!isInsideFolder(mPrefsDir, dest)) {
                                    Log.e("Launcher.Backup", "skip file outside sp folder:" + uri);
                                    continue;
                                }
                                copyFile(context, uri, dest);
                                Log.d("Launcher.Backup", "restore file:" + uri);
                            }
                        }
                        // rwxr-xr-x
                        Os.chmod(mPrefsDir.getCanonicalPath(), 0755);
                        MIUIWidgetCompat.restoreMaMls(context, metadataUris);

                        // Icons go into a restore_icons folder under the external cache; an
                        // existing folder is reused and files of the same name are overwritten.
                        File iconsFolder = new File(context.getExternalCacheDir(), "restore_icons");
                        if (!iconsFolder.exists() && !iconsFolder.mkdirs()) {
                            Log.e("Launcher.Backup", "failed to create icon folder");
                            return false;
                        } else {
                            // Unlike metadata, every resource URI is copied regardless of
                            // extension, subject to the same containment check.
                            for (Uri uri : resourceUris) {
                                String fileName = uri.getLastPathSegment();
                                File dest = new File(iconsFolder, fileName);
                                if (!isInsideFolder(iconsFolder, dest)) {
                                    Log.e("Launcher.Backup", "skip file outside icon folder:" + uri);
                                    continue;
                                }
                                copyFile(context, uri, dest);
                            }
                            // Ends this process once all files are in place, so everything the
                            // launcher held in memory is dropped and has to be rebuilt from the
                            // restored files.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            return true;
                        }
                    } else {
                        Log.e("Launcher.Backup", "failed to create sp folder");
                        return false;
                    }
                } catch (IOException e) {
                    // An exception midway leaves the files already copied in place and returns
                    // false.
                    Log.e("Launcher.Backup", "IOException when restore home file", e);
                } catch (ErrnoException e) {
                    Log.e("Launcher.Backup", " ErrnoException when restore home files");
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    /**
     * Appending the separator makes this a true folder match: with folder /data/prefs,
     * /data/prefs/a.xml passes but /data/prefs2/a.xml does not, although both strings start with
     * /data/prefs.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    public static Bundle createFileInfoBundle(File file) throws FileNotFoundException {
        // Uses the last part of the file's absolute path as the name stored in the bundle.
        return createFileInfoBundle(file, FileUtils.getFileName(file.getAbsolutePath()));
    }

    /**
     * The returned bundle holds the name under "fileName" and an open read-only descriptor under
     * "parcelFileDescriptor"; the descriptor is not closed here. An unopenable file makes open
     * throw FileNotFoundException, so the empty-bundle branch is only a fallback.
     */
    public static Bundle createFileInfoBundle(File file, String fileName) throws FileNotFoundException {
        Bundle fileInfo = new Bundle();
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        if (pfd == null) {
            Log.e("Launcher.Backup", "parcelFileDescriptor of " + fileName + " is null");
            return fileInfo;
        }
        fileInfo.putString("fileName", fileName);
        fileInfo.putParcelable("parcelFileDescriptor", pfd);
        return fileInfo;
    }

    /**
     * Removes everything under dir depth first, children before their parent, but keeps dir
     * itself; failed deletes are ignored and a missing or unlistable dir does nothing.
     */
    public static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    /**
     * Copies the whole source into dest, truncating any existing dest, by a channel transfer from
     * position 0 for the source's full size. Only ErrnoException from chmod is logged and
     * swallowed; any IOException, including a null source descriptor, reaches the caller.
     */
    public static void copyFile(Context context, Uri src, File dest) throws IOException {
        ParcelFileDescriptor srcPfd = null;
        FileInputStream fis = null;
        FileChannel fic = null;
        FileOutputStream fos = null;
        FileChannel foc = null;
        try {
            srcPfd = context.getContentResolver().openFileDescriptor(src, "r");
            if (srcPfd == null) {
                throw new IOException("src pfd is null");
            }

            fis = new FileInputStream(srcPfd.getFileDescriptor());
            fic = fis.getChannel();

            fos = new FileOutputStream(dest);
            foc = fos.getChannel();
            foc.transferFrom(fic, 0, fic.size());

            // Only files whose name contains _world_readable_preferences get these wider
            // permissions.
            if (dest.getName().contains("_world_readable_preferences")) {
                // rwxrw-rw-
                Os.chmod(dest.getCanonicalPath(), 0766);
            }

        } catch (ErrnoException e) {
            Log.e("Launcher.Backup", " ErrnoException when copyFile home files");
            e.printStackTrace();
        } finally {
            // Every handle is closed on every path, whether or not the copy succeeded, and the
            // source descriptor last.
            Utilities.closeFileSafely(fic);
            Utilities.closeFileSafely(foc);
            Utilities.closeFileSafely(fis);
            Utilities.closeFileSafely(fos);
            if (srcPfd != null) {
                Utilities.closeFileSafely(srcPfd);
            }
        }
    }
}
