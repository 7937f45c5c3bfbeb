/*
 * Decides whether a dragged widget may be dropped into the personal assistant. It checks global
 * launcher and device conditions first, then the drag object and its info type, then the widget
 * flag and spans, and last the per-item permission and the drag controller's direction. A toast,
 * limited by a shared static timestamp, explains rejections for unsupported widgets.
 */
package com.miui.home.launcher.widget;

import android.util.Log;
import android.widget.Toast;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragObject;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.MIUIWidgetUtil;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.model.api.ItemInfo;

public class MIUIWidgetHelper {

    /**
     * Shared across calls so that the rejection toast appears at most once per second.
     */
    private static long sLastToastTimeMillis;

    public static boolean canDragToPa(BaseLauncher launcher, DragObject dragObject) {
        if (!Utilities.isPersonalAssistantOn(launcher) ||
                !MIUIWidgetUtil.isMIUIWidgetSupport() ||
                !DeviceConfig.supportAssistant(launcher) ||
                !DeviceConfig.supportAssistant() ||
                !DeviceConfig.isAssistantCTAAgree(launcher) ||
                DeviceConfigs.isLayoutRtl() ||
                launcher.isInMultiWindowMode() ||
                launcher.isInNormalEditing()) {
            return false;
        }

        if (dragObject == null) {
            Log.i("MIUIWidgetHelper", "canDragToPa return false : DragObject is null");
            return false;
        }

        ItemInfo itemInfo = dragObject.getDragInfo();
        if (!(itemInfo instanceof MIUIWidgetBasicInfo)) {
            Log.i("MIUIWidgetHelper", "canDragToPa return false : ItemInfo is not a MIUIWidgetBasicInfo");
            return false;
        }

        final MIUIWidgetBasicInfo basicInfo = (MIUIWidgetBasicInfo) itemInfo;
        final int spanX = itemInfo.spanX;
        final int spanY = itemInfo.spanY;
        // Rejects non-widget items and spans with width 1 or height 1 or 3; a 2x2 item passes, a
        // 4x3 one is rejected. If the last toast was at 1000 and now is 1800, no toast is shown,
        // yet false is still returned.
        if (!basicInfo.isMIUIWidget || spanX == 1 || spanY == 1 || spanY == 3) {
            long current = System.currentTimeMillis();
            if (current - sLastToastTimeMillis > 1000) {
                sLastToastTimeMillis = current;
                Toast.makeText(launcher, R.string.miui_widget_toast_for_not_support_by_pa, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        DragController dragController = launcher.getDragController();
        // Also requires the item's own permission, launcher callbacks, and that no drag to or from
        // the assistant is already in progress.
        return basicInfo.canDragFromHomeToPA
                && launcher.getLauncherCallbacks() != null
                && !dragController.isDraggingFromAssistant()
                && !dragController.isDraggingToAssistant();
    }
}
