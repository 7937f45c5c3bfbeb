/*
 * Deletes one screen row by id, then tells the bound UI which screen was removed, passing
 * Long.MIN_VALUE when no row was deleted.
 */
package com.miui.home.launcher.model;

import android.util.Log;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.common.LauncherSettings;

public class ScreenRemoveTask extends BaseModelUpdateTask{

    private final long mScreenId;

    public ScreenRemoveTask(long screenId) {
        mScreenId = screenId;
    }

    @Override
    public void execute(LauncherModel model, AllAppsList allAppsList) {
        final int count = Application.getInstance().getContentResolver().delete(
                LauncherSettings.Screens.CONTENT_URI,
                "_id=" + mScreenId,  null);
        // A count of zero, for example when the id is already gone, is reported as Long.MIN_VALUE
        // instead of the requested id.
        if (count <= 0) {
            Log.i("Launcher.Screen", "delete screen from DB fail");
            bindScreenRemoved(Long.MIN_VALUE);
        } else {
            bindScreenRemoved(mScreenId);
        }
    }
}
