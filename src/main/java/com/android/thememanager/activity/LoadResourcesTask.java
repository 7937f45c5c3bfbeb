/*
 * Reads the list off the main thread through the screen's controller, then on the main thread
 * replaces the screen's resource group and shows the current resource.
 */
package com.android.thememanager.activity;

import android.os.AsyncTask;

import java.util.List;

/**
 * Reads the stored wallpapers in the background and shows them in the detail screen's list.
 */
class LoadResourcesTask extends AsyncTask<Void, Void, List> {
    final WallpaperDetailActivity owner;

    LoadResourcesTask(WallpaperDetailActivity activity) {
        owner = activity;
    }

    @Override
    protected List doInBackground(Void... params) {
        return owner.controller.getLocalDataManager().getResources();
    }

    @Override
    protected void onPostExecute(List resources) {
        // A closing screen or a null list leaves the old group untouched.
        if (owner.isFinishing() || resources == null) {
            return;
        }
        owner.resourceGroup.clear();
        owner.resourceGroup.addAll(resources);
        WallpaperDetailActivity.accessShowCurrentResource(owner);
    }
}
