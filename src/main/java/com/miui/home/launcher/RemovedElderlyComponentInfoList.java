package com.miui.home.launcher;

import android.content.Context;

public class RemovedElderlyComponentInfoList extends RemovedComponentInfoList {
    public RemovedElderlyComponentInfoList(Context context) {
        super(context);
    }

    @Override
    protected String getReaderFileName() {
        return LauncherSettings.getRemovedElderlyManComponentInfoPath(mContext.getApplicationContext());
    }
}
