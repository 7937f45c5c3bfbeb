/*
 * Gives the inherited removed-component list the drawer's reader file path, looked up in launcher
 * settings through the application context. Everything else comes from the parent class.
 */
package com.miui.home.model.core;

import android.content.Context;

import com.miui.home.common.LauncherSettings;

public class RemovedDrawerComponentInfoList extends RemovedComponentInfoList {
    public RemovedDrawerComponentInfoList(Context context) {
        super(context);
    }

    @Override
    protected String getReaderFileName() {
        return LauncherSettings.getRemovedDrawerComponentInfoPath(mContext.getApplicationContext());
    }
}
