/*
 * Points the inherited removed-component list at the drawer's storage path, resolved from the
 * application context; all other behaviour comes from RemovedComponentInfoList.
 */
package com.miui.home.launcher;

import com.miui.home.common.LauncherSettings;
import com.miui.home.model.core.RemovedComponentInfoList;

import android.content.Context;

public class RemovedDrawerComponentInfoList extends RemovedComponentInfoList {
    public RemovedDrawerComponentInfoList(Context context) {
        super(context);
    }

    @Override
    protected String getReaderFileName() {
        return LauncherSettings.getRemovedDrawerComponentInfoPath(mContext.getApplicationContext());
    }
}
