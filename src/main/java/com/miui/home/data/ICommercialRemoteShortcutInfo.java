/*
 * Combines the remote-shortcut and shortcut contracts. It redeclares several of
 * IRemoteShortcutInfo's setters and adds a loading flag and release of icon resources.
 */
package com.miui.home.data;

import android.content.Context;

public interface ICommercialRemoteShortcutInfo extends IRemoteShortcutInfo, IShortcutInfo {

    boolean isLoading();

    void recycleIconRes();

    void setTitleAndUpdateDB(CharSequence title, Context context);

    void setNetIconUrl(String iconUrl);

    void setPackageName(String packageName);

    void setAppId(String appId);
}
