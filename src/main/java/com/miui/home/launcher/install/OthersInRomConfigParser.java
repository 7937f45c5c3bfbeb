/*
 * Builds a layout loader from XML layouts that another installed app provides through a content
 * provider. The first `get` tries the mishow provider and falls back to the default provider when
 * that yields nothing. The second `get` queries the chosen provider with the grid size and hotseat
 * count, and reads a package name and a list of XML resource names from the first row. It resolves
 * those names in that package's resources and hands the ids to `AutoInstallsLayout` with the start
 * tag "workspace". Every failure returns null, and the cursor is closed on every path.
 */
package com.miui.home.launcher.install;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OthersInRomConfigParser extends AutoInstallsLayout {
    /**
     * Returns null only when both the mishow attempt and the default attempt return null.
     */
    public static OthersInRomConfigParser get(Context context, AppWidgetHost widgetHost,
            LauncherMode mode, Collection<LauncherActivityInfo> launcherActivityInfos) {
        Log.d("OthersInRomConfigParser","read layout from mishow");
        OthersInRomConfigParser layout = get(context, widgetHost, mode, true, launcherActivityInfos);
        if (layout != null) {
            return layout;
        }
        Log.d("OthersInRomConfigParser","read layout from defalut");
        return get(context, widgetHost, mode, false, launcherActivityInfos);
    }

    public static OthersInRomConfigParser get(Context context, AppWidgetHost widgetHost,
            LauncherMode mode, boolean isMishow, Collection<LauncherActivityInfo> launcherActivityInfos) {
        // This check runs before any query, so in elderly mode both attempts made by the first
        // `get` return null.
        if (LauncherModeController.isElderlyManMode(mode)) {
            Log.d("OthersInRomConfigParser", "not support elderly mode layout");
            return null;
        }
        Uri uri;
        Cursor query = null;
        try {
            int cellCountX = DeviceConfig.getCellCountX();
            int cellCountY = DeviceConfig.getCellCountY();
            int hotseatMaxCount = DeviceConfig.getHotseatMaxCount();
            // The mishow grid size comes from this app's resources, while the hotseat count comes
            // from `DeviceConfig` for both providers.
            int mishowCellCountX = context.getResources().getInteger(R.integer.config_cell_count_x_mishow);
            int mishowCellCountY = context.getResources().getInteger(R.integer.config_cell_count_y_mishow);
            String defaultLayoutPath = context.getString(R.string.default_layout_path);
            Uri.Builder builder = new Uri.Builder();
            int layoutCellCountX;
            int layoutCellCountY;
            if (isMishow) {
                String mishowLayoutPath = context.getString(R.string.mishow_layout_path);
                builder.scheme("content")
                        .authority("com.xiaomi.mihomemanager.layoutprovider")
                        .path(mishowLayoutPath);
                layoutCellCountX = mishowCellCountX;
                layoutCellCountY = mishowCellCountY;
            } else {
                builder.scheme("content").authority("com.mi.globallayout.provider").path(defaultLayoutPath);
                layoutCellCountX = cellCountX;
                layoutCellCountY = cellCountY;
            }
            uri = builder.build();
            // The selection itself is null, so the provider must read these positional args:
            // columns, rows, hotseat max. For example, a 4x6 grid with a hotseat of 5 sends "4",
            // "6", "5".
            String[] selectionArgs = new String[3];
            selectionArgs[0] = "" + layoutCellCountX;
            selectionArgs[1] = "" + layoutCellCountY;
            selectionArgs[2] = "" + hotseatMaxCount;
            query = context.getContentResolver().query(uri, null, null, selectionArgs, null);
            // Only the first row is used; an empty cursor is treated the same as a null one.
            if (query == null || !query.moveToNext()) {
                Log.d("OthersInRomConfigParser", "get error cursor");
                return null;
            }
            String packageName = query.getString(query.getColumnIndex("packageName"));
            String layoutName = query.getString(query.getColumnIndex("layoutName"));
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(layoutName)) {
                Log.d("OthersInRomConfigParser", "get error info:" + packageName + "," + layoutName);
                return null;
            }
            // If the package is not installed, this throws `NameNotFoundException`, which the
            // catch below turns into a null result.
            Resources remoteRes = context.getPackageManager().getResourcesForApplication(packageName);
            // A value such as "a,b" yields two names, and all of them must resolve. A single
            // missing name discards the whole layout rather than using part of it.
            String[] layoutsName = layoutName.split(",");
            List<Integer> ids = new ArrayList<>();
            for (String name : layoutsName) {
                int id = remoteRes.getIdentifier(name, "xml", packageName);
                if (id <= 0) {
                    Log.d("OthersInRomConfigParser", "get xml error:" + packageName + "," + name);
                    return null;
                } else {
                    ids.add(id);
                    Log.d("OthersInRomConfigParser", "get remote config:" + packageName + "," + name);
                }
            }
            // This case is reachable: a layoutName of "," splits into an empty array because Java
            // drops trailing empty strings.
            if (ids.isEmpty()) {
                Log.d("OthersInRomConfigParser", "get xml error: layoutIds is empty");
                return null;
            }
            OthersInRomConfigParser othersInRomConfigParser = new OthersInRomConfigParser(context, widgetHost, remoteRes, ids, "workspace", launcherActivityInfos);
            return othersInRomConfigParser;
        } catch (Exception exception) {
            Log.d("OthersInRomConfigParser","get remote config error");
        } finally {
            // This runs for the early returns inside the try as well, so the cursor never stays
            // open.
            if (query != null) {
                query.close();
            }
        }
        return null;
    }

    // 构造方法直接给的私有
    private OthersInRomConfigParser(Context context, AppWidgetHost appWidgetHost, Resources resources, List<Integer> layoutRes, String startTag, Collection<LauncherActivityInfo> launcherActivityInfos) {
        super(context, appWidgetHost, resources, layoutRes, startTag, launcherActivityInfos);
    }
}
