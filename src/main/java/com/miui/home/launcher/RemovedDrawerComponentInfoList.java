package com.miui.home.launcher;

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
