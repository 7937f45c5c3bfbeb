/*
 * Chooses a default workspace layout that another installed package publishes through a content
 * provider. The public entry point first queries one provider using grid sizes from this app's own
 * config. Only if that yields nothing does it query a second provider using the device's grid
 * sizes. Each query reads the first returned row, which names a package and a layout. If the
 * layout field is a well-formed XML document, it is parsed from that string; otherwise it is read
 * as comma-separated XML resource names inside that package. Each failure along the way becomes
 * null, and elderly mode disables both sources.
 */
package com.miui.home.model.core.install;

import com.miui.home.launcher.install.AutoInstallsLayout;
import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.model.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class OthersInRomConfigParser extends AutoInstallsLayout {
    /**
     * Returns null only when both provider queries fail.
     */
    public static OthersInRomConfigParser get(Context context, AppWidgetHost appWidgetHost, ILauncherMode iLauncherMode, Collection<LauncherActivityInfo> launcherActivityInfos) {
        Log.d("OthersInRomConfigParser", "read layout from mishow");
        OthersInRomConfigParser mishowConfig = getFromMiShow(context, appWidgetHost, iLauncherMode, launcherActivityInfos);
        if (mishowConfig != null) {
            return mishowConfig;
        }
        Log.d("OthersInRomConfigParser", "read layout from defalut");
        return getFromOther(context, appWidgetHost, iLauncherMode, launcherActivityInfos);
    }

    private static OthersInRomConfigParser getFromMiShow(Context context, AppWidgetHost appWidgetHost, ILauncherMode iLauncherMode, Collection<LauncherActivityInfo> launcherActivityInfos) {
        return get(context, appWidgetHost, iLauncherMode, launcherActivityInfos, getMiShowCellCountX(context), getMiShowCellCountY(context), getMiShowQueryUri(context));
    }

    public static OthersInRomConfigParser getFromOther(Context context, AppWidgetHost appWidgetHost, ILauncherMode iLauncherMode, Collection<LauncherActivityInfo> launcherActivityInfos) {
        return get(context, appWidgetHost, iLauncherMode, launcherActivityInfos, DeviceConfigs.getCellCountX(), DeviceConfigs.getCellCountY(), getOtherQueryUri(context));
    }

    public static OthersInRomConfigParser get(Context context, AppWidgetHost appWidgetHost, ILauncherMode iLauncherMode, Collection<LauncherActivityInfo> launcherActivityInfos, int cellCountX, int cellCountY, Uri uri) {
        // This check comes before any query, so elderly mode never queries either provider.
        if (iLauncherMode.isElderlyManMode()) {
            Log.d("OthersInRomConfigParser", "not support elderly mode layout");
            return null;
        }
        Cursor cursor = null;
        try {
            // The provider picks a layout for the given grid size and hotseat capacity
            String[] selectionArgs = new String[3];
            int hotseatMaxCount = DeviceConfigs.getHotseatMaxCount();
            selectionArgs[0] = "" + cellCountX;
            selectionArgs[1] = "" + cellCountY;
            selectionArgs[2] = "" + hotseatMaxCount;
            // Selection is null and the grid and hotseat values are passed only as selectionArgs,
            // so how they are matched is up to the provider.
            cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
            // Only the first row is read, and any further rows are ignored.
            if (cursor == null || !cursor.moveToNext()) {
                Log.d("OthersInRomConfigParser", "get error cursor");
                return null;
            }
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            String layoutName = cursor.getString(cursor.getColumnIndex("layoutName"));
            // Both the package and layout columns must be non-empty.
            if (checkInputsIllegal(packageName, layoutName)) {
                return null;
            }
            // The package's resources are resolved before the inline-XML attempt, so an unknown
            // package ends in the catch below even when the layout field holds complete XML.
            Resources resources = getResourcesForApplication(context, packageName);
            // The layout field is first tried as inline XML, and a non-null result skips the
            // resource-name lookup entirely.
            OthersInRomConfigParser cloudConfigParser = getMiShowCloudConfigParser(context, appWidgetHost, launcherActivityInfos, layoutName, resources);
            if (cloudConfigParser != null) {
                return cloudConfigParser;
            }
            // For example, "a,b" resolves two XML resources in order. A single name that cannot be
            // resolved aborts the whole layout instead of being skipped. A value made only of
            // commas, such as ",", splits into no names, and the empty check below catches it.
            String[] layoutNames = layoutName.split(",");
            ArrayList<Integer> layoutIds = new ArrayList<>();
            for (String name : layoutNames) {
                int identifier = resources.getIdentifier(name, "xml", packageName);
                if (identifier <= 0) {
                    Log.d("OthersInRomConfigParser", "get xml error:" + packageName + "," + name);
                    return null;
                }
                layoutIds.add(Integer.valueOf(identifier));
                Log.d("OthersInRomConfigParser", "get remote config:" + packageName + "," + name);
            }
            if (layoutIds.isEmpty()) {
                Log.d("OthersInRomConfigParser", "get xml error: layoutIds is empty");
                return null;
            }
            return new OthersInRomConfigParser(context, appWidgetHost, resources, layoutIds, "workspace", launcherActivityInfos);
        } catch (Exception e) {
            Log.d("OthersInRomConfigParser", "get remote config error");
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected OthersInRomConfigParser(Context context, AppWidgetHost appWidgetHost, Resources resources, List<Integer> layoutIds, String rootTag, Collection<LauncherActivityInfo> launcherActivityInfos) {
        super(context, appWidgetHost, resources, layoutIds, rootTag, launcherActivityInfos);
    }

    private static int getMiShowCellCountY(Context context) {
        return context.getResources().getInteger(R.integer.config_cell_count_y_mishow);
    }

    private static int getMiShowCellCountX(Context context) {
        return context.getResources().getInteger(R.integer.config_cell_count_x_mishow);
    }

    /**
     * Both query URIs use a fixed authority and take their path from this app's string resources.
     */
    private static Uri getMiShowQueryUri(Context context) {
        Uri.Builder builder = new Uri.Builder();
        String path = context.getString(R.string.mishow_layout_path);
        builder.scheme("content").authority("com.xiaomi.mihomemanager.layoutprovider").path(path);
        return builder.build();
    }

    private static Uri getOtherQueryUri(Context context) {
        String path = context.getString(R.string.default_layout_path);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content").authority("com.mi.globallayout.provider").path(path);
        return builder.build();
    }

    private static OthersInRomConfigParser getMiShowCloudConfigParser(Context context, AppWidgetHost appWidgetHost, Collection<LauncherActivityInfo> launcherActivityInfos, String xmlContent, Resources resources) {
        if (TextUtils.isEmpty(xmlContent)) {
            return null;
        }
        try {
            // This parse only checks that the text is well-formed XML. The resulting document is
            // discarded, and the raw string is what the cloud parser reads later. Text such as
            // "layout_a,layout_b" is not XML, so it throws here and the caller falls through to
            // the resource-name path.
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xmlContent)));
            Log.d("OthersInRomConfigParser", "get from mishow clound is standard xml");
            return new CloudXmlAutoInstallsLayout(context, appWidgetHost, resources, "workspace", launcherActivityInfos, xmlContent);
        } catch (Exception e) {
            Log.d("OthersInRomConfigParser", "get remote config error :" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns true, after logging both values, when either the package name or the layout names
     * are null or empty.
     */
    private static boolean checkInputsIllegal(String packageName, String pageNames) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(pageNames)) {
            return false;
        }
        Log.d("OthersInRomConfigParser", "get error info:" + packageName + "," + pageNames);
        return true;
    }

    private static Resources getResourcesForApplication(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getResourcesForApplication(packageName);
    }
}
