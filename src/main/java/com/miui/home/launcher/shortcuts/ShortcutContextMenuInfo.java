/*
 * Builds a throwaway item that is used only as a context-menu target. It holds its view weakly and
 * takes its span from the view's size in cells, and it refuses to be saved to the database.
 */
package com.miui.home.launcher.shortcuts;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.model.api.ItemInfo;

import java.lang.ref.WeakReference;

public class ShortcutContextMenuInfo extends ItemInfo {
    public WeakReference<View> targetView;

    public ShortcutContextMenuInfo(View view) {
        // The view is held weakly, so this item does not keep a detached view from being garbage
        // collected.
        this.targetView = new WeakReference<>(view);
        this.itemType = -1;
        // Integer division rounds down, so a view 300 wide with cells 140 wide gets spanX 2.
        this.spanX = view.getWidth() / DeviceConfig.getCellWidth();
        this.spanY = view.getHeight() / DeviceConfig.getCellHeight();
    }

    public void onAddToDatabase(Context context, ContentValues contentValues) {
        throw new RuntimeException("Not support operation");
    }
}
