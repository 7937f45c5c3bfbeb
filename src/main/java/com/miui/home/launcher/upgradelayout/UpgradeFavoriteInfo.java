/*
 * Base for one single-cell app shortcut of an upgrade layout. parse runs the base parse and lets
 * the subclass place the item through updateValues. In drawer mode it then inserts a fresh
 * shortcut row; otherwise it moves the package's existing shortcut rows to the new values. Finally
 * it passes whether that worked to updateEmptyPositionQueue. Both paths leave rows with container
 * -101 or a nonzero profileId alone, and each spares telephone icon ids from the context.
 */
package com.miui.home.launcher.upgradelayout;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.launcher.LauncherHideApp;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.data.ComponentKey;

import java.util.List;
import java.util.Queue;

public abstract class UpgradeFavoriteInfo extends UpgradeLayoutItemInfo {


    public UpgradeFavoriteInfo(int cellX, int cellY, long screen, long containerId, String packageName, String className) {
        super(cellX, cellY , 1, 1, screen, containerId, null, packageName, className, 0);

        // A retained item keeps its package and class as given; isAppInstalled then skips the
        // launcher-activity lookup and sets no title.
        if (className != null && className.equals("com.mi.vtalk")) {
            mIsRetained = true;
        }
    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        super.parse(context);

        // updateValues must run first, because both shortcut paths write mValues as it leaves
        // them.
        updateValues(context.emptyPositionQueue, context.newFolderId);

        boolean createShortcut = false;
        if (PreferenceUtils.getInstance().isDrawerModeEnable()) {
            createShortcut = addAppShortcut(context.mDb, context.mPackageManager, context.mTelephoneIconIds);
        } else {
            createShortcut = updateAppShortcut(context.mDb, context.mTelephoneIconIds);
        }

        updateEmptyPositionQueue(context.emptyPositionQueue, context.mScreenIds, createShortcut);
    }

    protected boolean addAppShortcut(SQLiteDatabase db, PackageManager packageManager, List<Long> telephoneFavIds) {
        // Clears the package's existing app shortcuts before inserting one, so the row is not
        // duplicated; every telephone id is spared.
        String deleteSql = "delete from favorites where iconPackage = ? and itemType = 0"
                + " and container <> -101"
                + " and profileId =  0 " +
                getSql(telephoneFavIds);

        db.execSQL(deleteSql, new Object[]{mPackageName});
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        boolean isAppInstalled = isAppInstalled(intent, packageManager);
        UserHandle user = Process.myUserHandle();
        // && short-circuits, so intent.getComponent() is only read after isAppInstalled has set
        // it; any failed check yields -1 and thus false.
        long id = isAppInstalled
                && !LauncherModel.isSecurityHided(new LauncherModel.PackageAndUser(mPackageName, user))
                && !LauncherHideApp.isHideApp(new ComponentKey(intent.getComponent(), user))
                ? addAppShortcuts(db, intent) : -1;
        return id > 0;
    }

    protected boolean updateAppShortcut(SQLiteDatabase db, List<Long> telephoneFavIds) {
        // The first telephone icon is left where it is
        long excludeId = telephoneFavIds.size() > 0 ? telephoneFavIds.get(0) : 0;
        int updateRowCount = db.update("favorites", mValues,
                "iconPackage = ? and itemType = ? and container <> ? and profileId = ? and _id <> ?",
                new String[]{mPackageName, String.valueOf(0),
                        String.valueOf(-101), "0", String.valueOf(excludeId)});
        return updateRowCount > 0;
    }

    /**
     * Adds the shortcut-specific columns to mValues and inserts them as a new favorites row,
     * returning its id.
     */
    private long addAppShortcuts(SQLiteDatabase db, Intent intent) {
        mValues.put("intent", intent.toUri(0));
        mValues.put("itemType", 0);
        mValues.put("iconPackage", mPackageName);
        mValues.put("spanX", Integer.valueOf(1));
        mValues.put("spanY", Integer.valueOf(1));
        long id = LauncherProvider.safelyInsertDatabase(db, "favorites", null, mValues);
        return id;
    }

    /**
     * Sets the component and launch flags on the intent and returns true; it returns false only
     * when the activity lookup finds nothing for a non-retained item, and the looked-up label
     * becomes the row title.
     */
    private boolean isAppInstalled(Intent intent, PackageManager packageManager) {
        ComponentName componentName = null;
        if (mIsRetained) {
            componentName = new ComponentName(mPackageName, mClassName);
        } else {
            LauncherActivityInfo activityInfo = LauncherProvider.DatabaseHelper.getAppShortcutActivityInfo(mPackageName, mClassName, packageManager);

            if (activityInfo == null) {
                return false;
            }

            componentName = activityInfo.getComponentName();
            mValues.put("title", activityInfo.getLabel().toString());
        }
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return true;
    }

    /**
     * Builds the exclusion clause: ids [5, 9] give "and _id not in(5, 9)", and an empty list gives
     * "and _id not in()".
     */
    private String getSql(List<Long> telephoneFavIds) {
        String sql = new String() + "and _id not in(";
        for (int i = 0; i < telephoneFavIds.size() - 1; i ++) {
            sql += telephoneFavIds.get(i) + ", ";
        }

        if (telephoneFavIds.size() != 0) {
            sql += telephoneFavIds.get(telephoneFavIds.size() - 1);
        }
        sql += ")";
        return sql;
    }

    /**
     * Sets where the item goes in mValues, possibly using the position at the head of the queue.
     */
    protected abstract void updateValues(Queue<EmptyPosition> emptyPositionQueue, long newFolderId);

    /**
     * Called last with whether a row was inserted or updated, so a subclass can drop a position it
     * used.
     */
    protected abstract void updateEmptyPositionQueue(Queue<EmptyPosition> queue, long[] screenIds, boolean createShortcut);

}
