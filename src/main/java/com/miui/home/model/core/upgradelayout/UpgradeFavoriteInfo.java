/*
 * Shared base for single app-shortcut nodes in the layout upgrade. parse runs the parent step and
 * lets the subclass adjust mValues. When drawer mode is on, it then deletes existing rows for the
 * package and inserts a fresh one; otherwise it rewrites the existing rows in place. The success
 * flag from that write goes back to the subclass, which uses it to add or consume entries in the
 * shared empty-position queue.
 */
package com.miui.home.model.core.upgradelayout;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.UserHandle;

import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.SqlUtils;
import com.miui.home.data.ComponentKey;
import com.miui.home.isolate.security.PackageAndUser;
import com.miui.home.isolate.security.SecurityHide;
import com.miui.home.model.api.IModel;

import java.util.List;
import java.util.Queue;

public abstract class UpgradeFavoriteInfo extends UpgradeLayoutItemInfo {
    public UpgradeFavoriteInfo(int cellX, int cellY, long screenId, long containerId, String className, String packageName) {
        // Favorites always span 1x1 with no title and no flags; in the insert path the title can
        // be filled later from the resolved activity label.
        super(cellX, cellY, 1, 1, screenId, containerId, null, className, packageName, 0);
        // 保留的应用不检查是否已安装
        if ("com.mi.vtalk".equals(packageName)) {
            mIsRetained = true;
        }
    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        super.parse(context);
        // updateValues must run before the write so the subclass's container, screen and cell
        // values are part of the inserted or updated row.
        updateValues(context.emptyPositionQueue, context.newFolderId);
        boolean isSuc;
        if (PreferenceUtils.getInstance().isDrawerModeEnable(BuildConfigUtils.isPocoLauncher())) {
            isSuc = addAppShortcut(context.mDb, context.mPackageManager, context.mTelephoneIconIds);
        } else {
            isSuc = updateAppShortcut(context.mDb, context.mTelephoneIconIds);
        }
        updateEmptyPositionQueue(context.emptyPositionQueue, context.mScreenIds, isSuc);
    }

    protected abstract void updateValues(Queue<EmptyPosition> emptyPositionQueue, long containerId);

    protected abstract void updateEmptyPositionQueue(Queue<EmptyPosition> emptyPositionQueue, long[] screenIds, boolean isSuc);

    protected boolean addAppShortcut(SQLiteDatabase db, PackageManager packageManager, List<Long> telephoneIds) {
        long id = -1;
        // Rows for this package outside container -101 with profile 0 are deleted first, except
        // the collected telephone icons. A new row is added only if the app resolves and is not
        // hidden, so an unresolved or hidden app ends with no row and a false result.
        db.execSQL("delete from favorites where iconPackage = ? and itemType = 0 and container <> -101 and profileId =  0 "
                + getSql(telephoneIds), new Object[]{mPackageName});

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final boolean isAppInstalled = isAppInstalled(intent, packageManager);
        UserHandle userHandle = android.os.Process.myUserHandle();
        // isAppInstalled has to come first because it sets the intent's component, which the hide
        // check reads; the && chain skips both checks when it returns false.
        if (isAppInstalled && !SecurityHide.isSecurityHided(new PackageAndUser(mPackageName, userHandle))
                && !IModel.Companion.getInstance().getLauncherHideApp().isHideApp(new ComponentKey(intent.getComponent(), userHandle))) {
            id = addAppShortcuts(db, intent);
        }

        return id > 0;
    }

    protected boolean updateAppShortcut(SQLiteDatabase db, List<Long> telephoneIds) {
        // Only the first telephone id is excluded from the update; with an empty list the excluded
        // id is 0. Success means at least one existing row was rewritten with mValues.
        long id = 0;
        if (telephoneIds.size() > 0) {
            id = telephoneIds.get(0);
        }
        return db.update("favorites", mValues, "iconPackage = ? and itemType = ? and container <> ? and " +
                "profileId = ? and _id <> ?", new String[]{mPackageName, String.valueOf(0),
                String.valueOf(-101), "0", String.valueOf(id)})
                > 0;
    }

    private long addAppShortcuts(SQLiteDatabase db, Intent intent) {
        mValues.put("intent", intent.toUri(0));
        mValues.put("itemType", 0);
        mValues.put("iconPackage", mPackageName);
        mValues.put("spanX", 1);
        mValues.put("spanY", 1);
        long id = SqlUtils.safelyInsertDatabase(db, "favorites", null, mValues);
        return id;
    }

    private boolean isAppInstalled(Intent intent, PackageManager packageManager) {
        ComponentName componentName;
        // Retained packages skip the lookup and use the stored package and class names; other
        // packages must resolve through SqlUtils, and their label becomes the row title.
        if (mIsRetained) {
            componentName = new ComponentName(mPackageName, mClassName);
        } else {
            LauncherActivityInfo info = SqlUtils.getAppShortcutActivityInfo(mPackageName, mClassName, packageManager);
            if (info == null) {
                return false;
            }

            componentName = info.getComponentName();
            mValues.put("title", info.getLabel().toString());
        }

        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return true;
    }

    private String getSql(List<Long> telephoneIds) {
        // Ids [5, 9, 12] give "and _id not in(5, 9, 12)": the loop appends all but the last id
        // with separators, and the last one is added alone. An empty list gives "and _id not
        // in()".
        String sql = new String() + "and _id not in(";
        int i;
        for (i = 0; i < telephoneIds.size() - 1; i++) {
            sql += telephoneIds.get(i) + ", ";
        }
        if (telephoneIds.size() != 0) {
            sql += String.valueOf(telephoneIds.get(i));
        }
        sql += ")";
        return sql;
    }
}
