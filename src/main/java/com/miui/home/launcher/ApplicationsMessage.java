package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.data.IShortcutInfo;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.interfaces.EventBusHandlerHolder;
import com.miui.home.model.api.IFolderInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the message badges that apps post for their launcher icons (a count or a short text) and
 * shows them on the icons, and on each folder the sum of the counts inside it.
 */
public class ApplicationsMessage implements EventBusHandlerHolder {
    private static final String ACTION_MESSAGE_UPDATE = "android.intent.action.APPLICATION_MESSAGE_UPDATE";
    private static final String EXTRA_COMPONENT = "android.intent.extra.update_application_component_name";
    private static final String EXTRA_MESSAGE = "android.intent.extra.update_application_message_text";

    private final BaseLauncher mLauncher;
    /** Messages by flattened component name. */
    private final HashMap<String, String> mMessages = new HashMap<>();
    private boolean mChanged;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String component = intent.getStringExtra(EXTRA_COMPONENT);
            if (TextUtils.isEmpty(component)) {
                return;
            }
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            if (TextUtils.isEmpty(message)) {
                mMessages.remove(component);
            } else {
                mMessages.put(component, message);
            }
            mChanged = true;
            requestUpdateMessages(false);
        }
    };

    public ApplicationsMessage(BaseLauncher launcher) {
        mLauncher = launcher;
        launcher.registerReceiver(mReceiver, new IntentFilter(ACTION_MESSAGE_UPDATE), Context.RECEIVER_EXPORTED);
    }

    /** Puts the kept messages on the loaded icons and folders; unless forced, only after a change. */
    public void requestUpdateMessages(boolean force) {
        if (!force && !mChanged) {
            return;
        }
        mChanged = false;
        for (IShortcutInfo info : mLauncher.getAllLoadedShortcut()) {
            if (info instanceof ShortcutInfo) {
                applyMessage((ShortcutInfo) info);
            }
        }
        for (IFolderInfo folderInfo : mLauncher.getAllFolders()) {
            updateFolderMessage(folderInfo);
        }
    }

    /** A launched app's badge counts as seen and is cleared. */
    public void onLaunchApplication(ShortcutInfo info) {
        String key = keyOf(info);
        if (key != null && mMessages.remove(key) != null) {
            applyMessage(info);
            IFolderInfo folderInfo = mLauncher.getParentFolderInfo(info);
            if (folderInfo != null) {
                updateFolderMessage(folderInfo);
            }
        }
    }

    public void updateFolderMessage(IFolderInfo folderInfo) {
        View icon = folderInfo instanceof FolderInfo ? ((FolderInfo) folderInfo).getBuddyIconView() : null;
        updateFolderMessage(folderInfo, icon instanceof ItemIcon ? (ItemIcon) icon : null);
    }

    /** Shows on the folder icon the sum of the numeric messages of the apps inside. */
    public void updateFolderMessage(IFolderInfo folderInfo, ItemIcon folderIcon) {
        if (folderInfo == null || folderIcon == null) {
            return;
        }
        int sum = 0;
        for (IShortcutInfo info : folderInfo.getContents()) {
            String message = info instanceof ShortcutInfo ? mMessages.get(keyOf((ShortcutInfo) info)) : null;
            if (message != null && TextUtils.isDigitsOnly(message)) {
                try {
                    sum += Integer.parseInt(message);
                } catch (NumberFormatException e) {
                    // A count too large for an int is not added to the folder sum.
                }
            }
        }
        folderIcon.setMessage(sum > 0 ? String.valueOf(sum) : null);
    }

    /** The badges are drawn again, so that they follow the high-contrast text setting. */
    public void onHighTextContrastChanged() {
        for (IShortcutInfo info : mLauncher.getAllLoadedShortcut()) {
            View icon = info instanceof ShortcutInfo ? ((ShortcutInfo) info).getBuddyIconView() : null;
            if (icon instanceof ItemIcon) {
                ((ItemIcon) icon).setMessage(((ShortcutInfo) info).getMessageText());
            }
        }
        for (IFolderInfo folderInfo : mLauncher.getAllFolders()) {
            updateFolderMessage(folderInfo);
        }
    }

    /** Messages come by broadcast, not over the event bus. */
    @Override
    public List<Object> getEventBusHandlers() {
        return Collections.emptyList();
    }

    public void onDestroy() {
        mLauncher.unregisterReceiver(mReceiver);
    }

    private void applyMessage(ShortcutInfo info) {
        String message = mMessages.get(keyOf(info));
        if (!TextUtils.equals(message, info.getMessageText())) {
            info.setMessage(message);
            View icon = info.getBuddyIconView();
            if (icon instanceof ItemIcon) {
                ((ItemIcon) icon).setMessage(message);
            }
        }
    }

    private static String keyOf(ShortcutInfo info) {
        ComponentName cn = info.getComponentName();
        return cn == null ? null : cn.flattenToString();
    }
}
