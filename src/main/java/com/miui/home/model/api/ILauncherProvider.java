/*
 * Contract for the launcher content provider. It covers lifecycle and readiness checks, a
 * screen-alignment flag, id generation, and queries by title, label, item type, folder id and
 * widget component. getLock and getCurrentOpenHelper return untyped Objects, so callers must know
 * the concrete type to use them beyond synchronization.
 */
package com.miui.home.model.api;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import com.miui.home.common.LauncherSettings;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ILauncherProvider {
    boolean onCreate();

    boolean isReady();

    boolean createdFirstTime();

    boolean isNeedAlignScreen();

    void setAlignScreen(boolean needAlignScreen);

    Object getLock();

    long getSecondScreenId();

    long queryIdByTitle(String title);

    long queryIdByLabel(String label);

    Map<ComponentName, Integer> getAppWidgetIdsByComponentNames(Set<ComponentName> componentNames);

    long generateNewId();

    int queryFolderSize(long folderId);

    boolean isSystemDefaultFolder(Context context, String title);

    List<String> queryPackageNameByItemType(int itemType);

    Object getCurrentOpenHelper();

    /**
     * Built from LauncherSettings.AUTHORITY plus an appWidgetReset path. As an interface field it
     * is implicitly public, static and final.
     */
    Uri CONTENT_APPWIDGET_RESET_URI =
            Uri.parse("content://" + LauncherSettings.AUTHORITY + "/appWidgetReset");
}
