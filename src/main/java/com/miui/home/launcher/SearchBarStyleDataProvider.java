/*
 * Exposes a ContentProvider whose only working entry point is call(), used to store search bar
 * style settings and to manage a private folder of resource files. The "update" method saves a
 * data string to preferences and notifies observers of a Settings.System key. The "addResource",
 * "delete_cache" and "clear_cache" methods add, remove or empty files in the SearchBarResource
 * folder on BackgroundThread, and "cacheList" returns the file names. Each file operation starts
 * from checkDirectory(), which creates the folder on demand, and named files pass through
 * resolveCacheFile() so a key cannot reach outside it.
 */
package com.miui.home.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.PreferenceUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SearchBarStyleDataProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Unknown method names fall through and return an empty Bundle, as do all methods except
        // "cacheList".
        switch (method) {
            case "update":
                updateConfig(extras);
                break;
            case "addResource":
                addResource(extras);
                break;
            case "clear_cache":
                BackgroundThread.post(() -> deleteDirWihtFile(checkDirectory()));
                break;
            case "delete_cache":
                deleteCache(extras);
                break;
            case "cacheList":
                return getCacheList();
        }
        return new Bundle();
    }

    /**
     * Deletes every file under dir recursively, but subdirectories themselves are only emptied and
     * left in place; a null, missing or non-directory argument is a no-op.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file);
            }
        }
    }

    /**
     * Returns the SearchBarResource folder in the app's data dir, creating it if absent, so
     * callers can list or write into it without checking first.
     */
    private File checkDirectory() {
        File file = new File(getContext().getDataDir().getAbsolutePath() + "/SearchBarResource");
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
        return file;
    }

    private void updateConfig(Bundle extras) {
        String data = extras.getString("data");
        PreferenceUtils.getInstance().setSearchBarData(data);
        // Observers of this Settings.System URI are told to re-read the search bar data now stored
        // in preferences.
        Application.getInstance().getApplicationContext().getContentResolver().notifyChange(Settings.System
                .getUriFor("key_home_screen_search_bar_engine_chain_resource"), null);
    }

    private Bundle getCacheList() {
        File file = checkDirectory();
        // Returns the bare file names in the folder, not full paths.
        String[] list = file.list();
        Bundle bundle = new Bundle();
        bundle.putStringArray("cacheList", list);
        return bundle;
    }

    private void addResource(Bundle extras) {
        BackgroundThread.post(() -> {
            String key = extras.getString("key");
            byte[] data = extras.getByteArray("data");
            File dir = checkDirectory();
            File file = resolveCacheFile(dir, key);
            // An existing file is never overwritten, so a key that is already cached keeps its
            // first content; a rejected key (null) is ignored.
            if (file == null || file.exists()) {
                return;
            }
            writeFileByIO(file, data);
        });
    }

    /**
     * Builds dir/key and rejects it unless its canonical path lies inside dir, e.g. key "../x"
     * canonicalises to the folder's parent and returns null; any IOException while resolving also
     * returns null.
     */
    private static File resolveCacheFile(File dir, String key) {
        File file = new File(dir.getAbsolutePath() + "/" + key);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    private void writeFileByIO(File file, byte[] data) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            try {
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                bufferedOutputStream.write(data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write removes the partly written file so it is not later treated as a
                // complete cache entry.
                file.delete();
            }
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // If flushing or closing fails the buffered bytes may never reach disk, so the
                // file is deleted for the same reason.
                file.delete();
            }
        }
    }

    private void deleteCache(Bundle extras) {
        BackgroundThread.post(() -> {
            String key = extras.getString("key");
            File dir = checkDirectory();
            File file = resolveCacheFile(dir, key);
            if (file != null && file.exists()) {
                file.delete();
            }
        });
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
