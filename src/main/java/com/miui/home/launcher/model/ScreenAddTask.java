/*
 * Inserts a screen row with the given order and type, then binds the new screen using the id the
 * provider returned and the requested position.
 */
package com.miui.home.launcher.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.common.LauncherSettings;

public class ScreenAddTask extends BaseModelUpdateTask{
    private final int mScreenOrder;
    private final int mScreenType;
    private final int mPosition;

    public ScreenAddTask(int screenOrder, int screenType, int position) {
        mScreenOrder = screenOrder;
        mScreenType = screenType;
        mPosition = position;
    }

    @Override
    public void execute(LauncherModel model, AllAppsList allAppsList) {
        ContentResolver resolver = Application.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("screenOrder", mScreenOrder);
        values.put("screenType", mScreenType);
        Uri uri = resolver.insert(LauncherSettings.Screens.CONTENT_URI, values);
        // The new id is parsed from the last segment of the returned URI, so a URI ending in 7
        // binds screen 7. A null URI binds -1 instead.
        long screenId = uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
        bindScreenAdded(screenId, mScreenType, mPosition);
    }
}
