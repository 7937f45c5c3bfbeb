/*
 * Converts between the widget-delivery library's item beans and the launcher's own widget info
 * objects. toAppWidgetInfo and toMamlWidgetInfo build launcher infos from library items, and each
 * one is created with tracking off and container -104. toMamlWidgetItem goes the other way, so a
 * pending MaML widget can be handed back to the library once its resources are resolved. Each
 * method logs and returns null on null input rather than throwing.
 */
package com.miui.home.launcher.servicedeliver;

import android.content.Context;
import android.util.Log;

import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.miuiwidget.servicedelivery.model.AppWidgetItem;
import com.miui.miuiwidget.servicedelivery.model.MamlWidgetItem;

public class ServiceDeliveryBeanUtils {
    public static LauncherAppWidgetInfo toAppWidgetInfo(Context context, AppWidgetItem appWidgetItem) {
        if (appWidgetItem == null) {
            Log.e("LauncherServiceDeliveryBeanUtils", "appWidgetItem is null");
            return null;
        }
        // Wraps the platform provider info in the launcher's provider type using the given
        // context, while the widget id is copied from the item unchanged.
        LauncherAppWidgetProviderInfo providerInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(context, appWidgetItem.appWidgetProviderInfo);
        LauncherAppWidgetInfo launcherAppWidgetInfo = new LauncherAppWidgetInfo(appWidgetItem.widgetId, providerInfo);
        launcherAppWidgetInfo.isNeedTrack = false;
        launcherAppWidgetInfo.container = -104;
        launcherAppWidgetInfo.pickerID = "";
        return launcherAppWidgetInfo;
    }

    public static MaMlWidgetInfo toMamlWidgetInfo(MamlWidgetItem mamlWidgetItem) {
        if (mamlWidgetItem == null) {
            Log.e("LauncherServiceDeliveryBeanUtils", "mamlWidgetItem is null");
            return null;
        }
        MaMlWidgetInfo mamlWidgetInfo = new MaMlWidgetInfo();
        // layoutStyle must have the form "WxH" with integer parts: "2x4" splits into ["2","4"],
        // giving spanX 2 and spanY 4. A style without "x" throws ArrayIndexOutOfBoundsException,
        // and a non-numeric part throws NumberFormatException, and neither is caught here.
        String[] split = mamlWidgetItem.layoutStyle.split("x");
        int xCount = Integer.parseInt(split[0]);
        int yCount = Integer.parseInt(split[1]);

        mamlWidgetInfo.spanX = xCount;
        mamlWidgetInfo.spanY = yCount;
        // The raw style string is kept as type, while the spans hold its parsed numbers.
        mamlWidgetInfo.type = mamlWidgetItem.layoutStyle;
        mamlWidgetInfo.productId = mamlWidgetItem.productId;
        mamlWidgetInfo.gadgetId = mamlWidgetItem.widgetId;
        mamlWidgetInfo.resPath = mamlWidgetItem.resPath;
        mamlWidgetInfo.maMlDownloadUrl = mamlWidgetItem.downloadUrl;
        mamlWidgetInfo.versionCode = mamlWidgetItem.versionCode;
        mamlWidgetInfo.previewUrlLight = mamlWidgetItem.lightPreviewUrl;
        mamlWidgetInfo.previewUrlDark = mamlWidgetItem.darkPreviewUrl;
        mamlWidgetInfo.mtzSizeInKb = mamlWidgetItem.fileSizeKb;
        mamlWidgetInfo.isNeedTrack = false;
        mamlWidgetInfo.container = -104L;
        mamlWidgetInfo.setTitle(mamlWidgetItem.title);
        return mamlWidgetInfo;
    }

    public static MamlWidgetItem toMamlWidgetItem(MaMlWidgetInfo maMlWidgetInfo) {
        if (maMlWidgetInfo == null) {
            Log.w("LauncherServiceDeliveryBeanUtils", "mamlWidgetInfo is null");
            return null;
        }
        MamlWidgetItem mamlWidgetItem = new MamlWidgetItem();
        // Rebuilds the style from the spans, the inverse of the split in toMamlWidgetInfo: spanX 4
        // and spanY 2 give "4x2".
        mamlWidgetItem.layoutStyle = maMlWidgetInfo.spanX + "x" + maMlWidgetInfo.spanY;
        mamlWidgetItem.productId = maMlWidgetInfo.productId;
        mamlWidgetItem.widgetId = maMlWidgetInfo.gadgetId;
        mamlWidgetItem.resPath = maMlWidgetInfo.resPath;
        mamlWidgetItem.downloadUrl = maMlWidgetInfo.maMlDownloadUrl;
        mamlWidgetItem.versionCode = maMlWidgetInfo.versionCode;
        mamlWidgetItem.lightPreviewUrl = maMlWidgetInfo.previewUrlLight;
        mamlWidgetItem.darkPreviewUrl = maMlWidgetInfo.previewUrlDark;
        // The size is narrowed with an int cast.
        mamlWidgetItem.fileSizeKb = (int) maMlWidgetInfo.mtzSizeInKb;
        // getTitle() must be non-null here, or toString() throws.
        mamlWidgetItem.title = maMlWidgetInfo.getTitle().toString();
        return mamlWidgetItem;
    }
}
