/*
 * Rebinds a hotseat icon view to a shortcut item, ignoring other item types. Binding runs only
 * when the launcher, item and root exist and the implementer is an IShortcutIcon. It sets the tag,
 * links item and view, and shows the message text. It then loads the icon asynchronously.
 */
package com.miui.home.launcher.hotseats;

import android.util.Log;
import android.view.ViewGroup;

import com.miui.home.launcher.Application;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutInfo;

public interface HotSeatsViewRebindInfo {
    default void rebindInfo(ItemInfo info, ViewGroup root) {
        if (!(info instanceof ShortcutInfo)) {
            return;
        }
        ShortcutInfo shortcutInfo = (ShortcutInfo) info;
        bindShortcutInfo(Application.getLauncher(), shortcutInfo, root);
    }

    default void bindShortcutInfo(Launcher launcher, ShortcutInfo info, ViewGroup root) {
        if (launcher == null || info == null || root == null || !(this instanceof IShortcutIcon)) {
            return;
        }
        IShortcutIcon shortcutIcon = (IShortcutIcon) this;
        shortcutIcon.setTag(info);
        info.setBuddyIconView(shortcutIcon, root);
        shortcutIcon.setMessageImmediately(info.getMessageText());
        Log.e("HotSeatsViewRebindInfo", "title: " + info.getTitle() + " message count: " + info.getMessageText());
        // The current drawable is passed with a consumer that fills this icon once loading
        // finishes.
        info.getIconAsync(launcher, info.getIconDrawable(), info.getFillShortcutIconConsumer(launcher, shortcutIcon));
        shortcutIcon.updateTitleTip();
    }
}
