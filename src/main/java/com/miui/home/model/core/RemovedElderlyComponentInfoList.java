/*
 * Gives the inherited removed-component list the path from getRemovedElderlyManComponentInfoPath,
 * resolved through the application context. All other behaviour comes from the parent class.
 */
package com.miui.home.model.core;

import android.content.Context;

import com.miui.home.common.LauncherSettings;

public class RemovedElderlyComponentInfoList extends RemovedComponentInfoList {
    public RemovedElderlyComponentInfoList(Context context) {
        super(context);
    }

    @Override
    protected String getReaderFileName() {
        return LauncherSettings.getRemovedElderlyManComponentInfoPath(mContext.getApplicationContext());
    }
}
