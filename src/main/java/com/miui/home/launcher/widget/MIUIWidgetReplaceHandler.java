/*
 * Replaces a widget already on the workspace with a new item built from the same request bundle,
 * putting the new item in the old item's cell. The flow validates the id, finds the old item by
 * type, and checks that it is at least as large as requested. It then creates the new item, marks
 * it pending on the old screen's cell layout, and removes the old item. The add is posted to the
 * workspace, so it runs on a later pass of the UI queue after removal has returned, and finishes
 * the pending state once added.
 */
package com.miui.home.launcher.widget;

import android.os.Bundle;
import android.util.Log;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.CellScreen;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.MIUIWidgetUtil;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.model.api.ItemInfo;

public class MIUIWidgetReplaceHandler {
    private static final String TAG = "MIUIWidgetReplaceHandler";

    public static void replaceWidget(BaseLauncher baseLauncher, Bundle bundle) {
        // A missing key defaults to -1, so an absent or negative id aborts before any lookup.
        int replaceWidgetId = bundle.getInt("replace_widget_id", -1);
        if (replaceWidgetId < 0) {
            Log.e(TAG, "replaceWidget error, invalid widget id");
            return;
        }
        int replaceWidgetType = bundle.getInt("replace_widget_type", -1);
        Log.i(TAG, "replaceWidget itemType = " + replaceWidgetType);
        MIUIWidgetBasicInfo replaceItemInfo = null;
        // Only the type values 19, 23 and 4 are handled, each with its own lookup and matching
        // removal below; any other value aborts.
        if (replaceWidgetType == 19) {
            replaceItemInfo = MIUIWidgetUtil.findMaMlByWidgetId(baseLauncher, replaceWidgetId);
        } else if (replaceWidgetType == 23) {
            replaceItemInfo = MIUIWidgetUtil.findServiceDeliveryByWidgetId(baseLauncher, replaceWidgetId);
        } else if (replaceWidgetType == 4) {
            replaceItemInfo = MIUIWidgetUtil.findWidgetByWidgetId(baseLauncher, replaceWidgetId);
        } else {
            Log.e(TAG, "itemType = " + replaceWidgetType + " is not support type ");
            return;
        }
        if (replaceItemInfo == null) {
            Log.e(TAG, "replaceWidget error, widget not found. widgetId=" + replaceWidgetId);
            return;
        }

        if (!canReplace(bundle, replaceItemInfo)) {
            Log.w(TAG, "replaceWidget abort");
            return;
        }

        ItemInfo itemInfo = MIUIWidgetCompat.createItemInfo(baseLauncher, bundle);
        if (!(itemInfo instanceof MIUIWidgetBasicInfo)) {
            Log.e(TAG, "replaceWidget error, itemInfo is null or not MIUIWidgetBasicInfo");
            return;
        }

        final MIUIWidgetBasicInfo miuiWidgetInfo = (MIUIWidgetBasicInfo) itemInfo;
        final Workspace workspace = baseLauncher.getWorkspace();
        // Pending starts on the cell layout of the old item's screen; finishPending is called at
        // the end of the posted add.
        miuiWidgetInfo.startPending(workspace.getCellLayoutById(replaceItemInfo.screenId));
        // The deletion way is stored on the old item before it is removed: 7 when the new item's
        // addSource is 1021, otherwise 3.
        if (miuiWidgetInfo.addSource == 1021) {
            replaceItemInfo.deleteWidgetWay = 7;
        } else {
            replaceItemInfo.deleteWidgetWay = 3;
        }

                              
        Log.i(TAG, "do remove replaced item info.");
        if (replaceWidgetType == 19) {
            // Only the type-19 removal receives the flag telling whether both items share the same
            // implementation code.
            final boolean isSameImplUniqueCode = isSameImplUniqueCode(bundle);
            baseLauncher.removeMaMl((MaMlWidgetInfo) replaceItemInfo, isSameImplUniqueCode);
        } else if (replaceWidgetType == 23) {
            baseLauncher.removeServiceDelivery(replaceItemInfo);
        } else if (replaceWidgetType == 4) {
            baseLauncher.removeAppWidget(((LauncherAppWidgetInfo) replaceItemInfo));
        }



        // The new item takes the old screen and cell, but keeps its own spans; canReplace has
        // already checked that the old item is at least as large.
        miuiWidgetInfo.movement = null;
        miuiWidgetInfo.container = -100L;
        miuiWidgetInfo.screenId = replaceItemInfo.screenId;
        miuiWidgetInfo.cellX = replaceItemInfo.cellX;
        miuiWidgetInfo.cellY = replaceItemInfo.cellY;

        final MIUIWidgetBasicInfo itemInfoCopy = replaceItemInfo;
        workspace.post(() -> {
            // The screen id is turned into an index, and the add aborts if no screen is found
            // there.
            CellScreen cellScreen = workspace.getCellScreen(workspace.getScreenIndexById(itemInfoCopy.screenId));
            if (cellScreen == null) {
                Log.e(TAG, "replaceWidget error, CellScreen not found");
                return;
            }

            // The add is chosen by the new item's itemType, which may differ from the removed
            // type. Type 6 is wrapped in a LauncherAppWidgetInfo and takes the id returned by
            // addAppWidget; types other than 19, 6 and 23 are treated as LauncherAppWidgetInfo.
            if (miuiWidgetInfo.itemType == 19) {
                baseLauncher.addMaMl(((MaMlWidgetInfo) miuiWidgetInfo), true, null);
            } else if (miuiWidgetInfo.itemType == 6) {
                LauncherAppWidgetProviderInfo info = (LauncherAppWidgetProviderInfo) miuiWidgetInfo;
                info.screenId = itemInfoCopy.screenId;
                info.setAppWidgetId(baseLauncher.addAppWidget(new LauncherAppWidgetInfo(info.getAppWidgetId(), info), cellScreen));
            } else if (miuiWidgetInfo.itemType == 23) {
                baseLauncher.addServiceDelivery(miuiWidgetInfo, true);
            } else {
                baseLauncher.addAppWidget((LauncherAppWidgetInfo) miuiWidgetInfo, cellScreen);
            }
            miuiWidgetInfo.finishPending();
        });
    }

    private static boolean isSameImplUniqueCode(Bundle bundle) {
        final boolean hasThisValue = bundle.containsKey("replace_same_impluniquecode");
        // A missing key gives false; hasThisValue is only logged.
        boolean isSameImplUniqueCode = bundle.getBoolean("replace_same_impluniquecode", false);
        Log.i(TAG, "isSameImplUniqueCode isSameImplUniqueCode = " + isSameImplUniqueCode + ", hasThisValue=" + hasThisValue);
        return isSameImplUniqueCode;
    }

    private static boolean canReplace(Bundle bundle, MIUIWidgetBasicInfo itemInfo) {
        // Missing spans default to -1, so any item passes. An old 4x2 item with 2x2 requested
        // passes; with 4x4 requested it fails.
        int neededSpanX = bundle.getInt("widget_span_x", -1);
        int neededSpanY = bundle.getInt("widget_span_y", -1);
        Log.i(TAG, "canReplace spanX = " + neededSpanX +
                " , spanY = " + neededSpanY);
        return itemInfo.spanX >= neededSpanX && itemInfo.spanY >= neededSpanY;

    }
}
