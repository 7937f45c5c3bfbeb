/*
 * Exposes a content provider whose only working operation is the insert overload that takes a
 * Bundle of extras; the other operations do no work. That insert reads a window type and an enter
 * flag from the extras. It passes them to the shared WindowVisibilityObserver, so callers can
 * report window shows and hides through this provider.
 */
package com.miui.home.recents;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WindowVisibilityProvider extends ContentProvider{
    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return "";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values, @Nullable Bundle extras) {
        // Records the calling package so each reported change can be traced to its sender.
        Log.d("WindowVisibilityProvider", "insert: by " + getCallingPackage());
        // Without extras there is no type or flag to read; insert returns null in every case.
        if (extras == null) {
            Log.d("WindowVisibilityProvider", "insert: extras == null");
            return null;
        }
        parseBundle(extras);
        return null;
    }

    /**
     * A missing "isEnter" key counts as false, so it is treated as a hide.
     */
    private void parseBundle(Bundle extra) {
        String windowType = extra.getString("type_from");
        boolean isEnterPage = extra.getBoolean("isEnter", false);
        WindowVisibilityObserver.getInstance().onWindowVisibilityChanged(windowType, isEnterPage);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
