package com.miui.home.launcher;

import android.content.ComponentName;

import com.miui.home.data.IItemInfo;
import com.miui.home.data.ILauncherAppWidgetInfo;
import com.miui.home.dragdrop.IDragObject;

/** Tells the China Mobile widgets of the default workspace apart from other dragged items. */
public class ChinaMobileDefaultWorkspaceUtil {

    /** Whether the dragged item is a widget whose provider is in the China Mobile widget mapping. */
    public static boolean isInWhiteWidgetList(IDragObject dragObject) {
        IItemInfo info = dragObject == null ? null : dragObject.getDragInfo();
        if (!(info instanceof ILauncherAppWidgetInfo)) {
            return false;
        }
        ComponentName provider = ((ILauncherAppWidgetInfo) info).getProvider();
        return provider != null && ChinaMobileWidgetProviderHelper.INSTANCE.getChinaMobileWidgetMap()
                .containsKey(provider.flattenToString());
    }
}
