/*
 * Default logic for rebinding an item onto an existing icon view. Only IShortcutInfo items are
 * handled, and only when the implementer is also an IShortcutIcon. That view gets the item as its
 * tag and is registered as the item's buddy view within parent. It then shows the message text at
 * once, requests its icon asynchronously and refreshes its title tip.
 */
package com.miui.home.icon;

import android.util.Log;
import android.view.ViewGroup;

import com.miui.home.data.IItemInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.model.api.ItemInfo;

public interface HotSeatsViewRebindInfo {
    //只处理 info 为 IShortcutInfo 的情况
    default void rebindInfo(IItemInfo info, ViewGroup parent) {
        // Other item types are ignored with no effect.
        if (!(info instanceof IShortcutInfo)) {
            return;
        }
        IShortcutInfo shortcutInfo = (IShortcutInfo) info;
        bindShortcutInfo(shortcutInfo, parent);
    }

    default void bindShortcutInfo(IShortcutInfo shortcutInfo, ViewGroup parent) {
        if (shortcutInfo == null || parent == null) {
            return;
        }
        if (this instanceof IShortcutIcon) {
            IShortcutIcon view = (IShortcutIcon) this;
            // The cast assumes the shortcut info is also an ItemInfo, and any other implementation
            // throws here.
            view.setTag((ItemInfo) shortcutInfo);
            shortcutInfo.setBuddyIconViewProxy(view, parent);
            view.setMessageImmediately(shortcutInfo.getMessageText());
            Log.e("HotSeatsViewRebindInfo", "title: " + shortcutInfo.getTitle() + " message count: " + shortcutInfo.getMessageText());
            shortcutInfo.getIconAsyncProxy(shortcutInfo);
            view.updateTitleTip();
        }
    }

}
