/*
 * Declares queries over the installed-app list: per-user install checks, the app list, a filter
 * hook and a raw data list.
 */
package com.miui.home.model.api.applist;

import android.os.UserHandle;

import com.miui.home.data.IAppInfo;

import java.util.ArrayList;

public interface IAllAppsList {
    boolean isInstalled(String cn, UserHandle userHandle);

    ArrayList<? extends IAppInfo> getAllAppsList();

    void setAppFilter();

    ArrayList getDataList();
}
