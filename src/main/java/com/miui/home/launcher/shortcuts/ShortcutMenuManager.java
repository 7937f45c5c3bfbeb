/*
 * Builds the entries of a launcher item's shortcut menu and launches what they point at.
 * getAllShortcutMenuItems sorts the item into folder, widget or app: folders and widgets get their
 * filtered system entries, while apps get up to four of their own published shortcuts from
 * LauncherApps, the filtered system entries and, when allowed, an add-widget entry. startShortcut
 * and startAppDetailsActivity then start the chosen target through LauncherApps, animating from
 * the tapped view's screen bounds. One process-wide instance holds the dock's click service.
 */
package com.miui.home.launcher.shortcuts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.miui.home.dragdrop.IDragObject;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.ElderlyManLauncherMode;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.dock.v3.dependencies.ShortcutMenuService;
import com.miui.home.launcher.dock.v3.dependencies.ShortcutMenuServiceImpl;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.common.ShortcutInfoCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the entries of an item's shortcut menu (the app's own shortcuts and the system entries)
 * and starts what they point at.
 */
public class ShortcutMenuManager {
    private static final String TAG = "ShortcutMenuManager";
    /**
     * Cap on the app's own shortcuts in one menu; the query loop stops as soon as this many valid
     * entries are collected.
     */
    private static final int MAX_APP_SHORTCUTS = 4;

    private static volatile ShortcutMenuManager sInstance;

    private final ShortcutMenuServiceImpl mShortMenuService = new ShortcutMenuServiceImpl();

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * instances; the volatile field makes the built instance visible to other threads.
     */
    public static ShortcutMenuManager getInstance() {
        if (sInstance == null) {
            synchronized (ShortcutMenuManager.class) {
                if (sInstance == null) {
                    sInstance = new ShortcutMenuManager();
                }
            }
        }
        return sInstance;
    }

    /** Where the dock registers for menu clicks. */
    public ShortcutMenuService getShortMenuService() {
        return mShortMenuService;
    }

    /** App shortcuts exist from Android 7.1 on. */
    public static boolean isAndroidVersionSupportShortcutMenu() {
        // N_MR1 is API level 25; below it LauncherApps has no shortcut query, so both the menu
        // check and the query give up early.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    /** Whether the dragged item may open a shortcut menu in the current launcher mode. */
    public static boolean canShowShortcutMenu(IDragObject dragObject) {
        LauncherMode mode = LauncherModeController.getCurrentMode();
        return mode != null && mode.canShowShortcutMenu(dragObject);
    }

    /** Whether a long press on the view may open a shortcut menu in the current launcher mode. */
    public static boolean canShowShortcutMenu(View view) {
        // A view whose tag is not an ItemInfo has no item to build a menu for.
        if (view == null || !(view.getTag() instanceof ItemInfo)) {
            return false;
        }
        LauncherMode mode = LauncherModeController.getCurrentMode();
        // Elderly mode never shows the menu, whatever the item itself allows.
        return mode != null && !(mode instanceof ElderlyManLauncherMode)
                && ((ItemInfo) view.getTag()).canShowShortcutMenu()
                && isAndroidVersionSupportShortcutMenu();
    }

    /** The entries to show for the item; runs off the main thread. */
    public AllShortcutMenuItems getAllShortcutMenuItems(ItemInfo itemInfo) {
        AllShortcutMenuItems items = new AllShortcutMenuItems();
        // The system entries are shared across calls: they are created when the getter gives null
        // and otherwise reset, before being filtered and retitled for this item.
        if (SystemShortcutMenuItem.getAllSystemShortcutMenuItem() == null) {
            SystemShortcutMenuItem.createAllSystemShortcutMenuItems();
        } else {
            SystemShortcutMenuItem.resetAllSystemShortcutMenuItems();
        }
        // Folders are tested first, then both widget kinds; anything else counts as an app icon,
        // and only that branch queries app shortcuts and offers add-widget.
        if (itemInfo instanceof IFolderInfo) {
            items.setFolderShortcutMenuItems(validItems(SystemShortcutMenuItem.getAllFolderShortcutMenuItems(), itemInfo));
        } else if (itemInfo instanceof LauncherAppWidgetInfo || itemInfo instanceof MIUIWidgetBasicInfo) {
            items.setWidgetShortcutMenuItems(validItems(SystemShortcutMenuItem.getAllWidgetShortcutMenuItem(), itemInfo));
        } else {
            items.setAppShortcutMenuItems(queryAppShortcutMenuItems(itemInfo));
            items.setSystemShortcutMenuItems(validItems(SystemShortcutMenuItem.getAllSystemShortcutMenuItem(), itemInfo));
            AddWidgetShortcutMenuItem addWidget = new AddWidgetShortcutMenuItem();
            if (addWidget.isValid(itemInfo)) {
                items.setAddWidgetShortcutMenuItems(new ArrayList<>(Collections.singletonList(addWidget)));
            }
        }
        return items;
    }

    /**
     * Keeps the entries valid for the item, retitling each one first; the shared instances
     * themselves go into the result, so their titles match the last item they were filtered for. A
     * null list gives an empty result.
     */
    private List<ShortcutMenuItem> validItems(List<SystemShortcutMenuItem> all, ItemInfo itemInfo) {
        List<ShortcutMenuItem> result = new ArrayList<>();
        if (all != null) {
            for (SystemShortcutMenuItem item : all) {
                if (item.isValid(itemInfo)) {
                    item.updateTitle(itemInfo);
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** The app's published shortcuts for the item's activity, in the app's rank order. */
    private List<ShortcutMenuItem> queryAppShortcutMenuItems(ItemInfo itemInfo) {
        List<ShortcutMenuItem> result = new ArrayList<>();
        // Only application icons with a known component have published shortcuts to ask for; every
        // other case returns the empty list.
        if (!isAndroidVersionSupportShortcutMenu() || !(itemInfo instanceof ShortcutInfo)
                || !itemInfo.isApplication()) {
            return result;
        }
        ShortcutInfo info = (ShortcutInfo) itemInfo;
        if (info.getComponentName() == null) {
            return result;
        }
        LauncherApps launcherApps = Application.getInstance().getSystemService(LauncherApps.class);
        // Asks for dynamic and manifest shortcuts of exactly this activity, in the item's own user
        // profile.
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery()
                .setPackage(info.getComponentName().getPackageName())
                .setActivity(info.getComponentName())
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                        | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
        List<android.content.pm.ShortcutInfo> shortcuts;
        // A failed query is logged and yields an empty list, so the menu still shows its system
        // entries.
        try {
            shortcuts = launcherApps.getShortcuts(query, info.getUser());
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "query shortcuts failed", e);
            return result;
        }
        if (shortcuts == null) {
            return result;
        }
        List<android.content.pm.ShortcutInfo> sorted = new ArrayList<>(shortcuts);
        // Manifest shortcuts come before dynamic ones, each group by ascending rank; for example
        // dynamic rank 0, manifest rank 2, manifest rank 1 becomes manifest 1, manifest 2, dynamic
        // 0. Sorting a copy leaves the returned list untouched.
        sorted.sort((a, b) -> {
            if (a.isDeclaredInManifest() != b.isDeclaredInManifest()) {
                return a.isDeclaredInManifest() ? -1 : 1;
            }
            return Integer.compare(a.getRank(), b.getRank());
        });
        for (android.content.pm.ShortcutInfo shortcut : sorted) {
            ShortcutInfoCompat compat = new ShortcutInfoCompat(shortcut);
            if (!compat.isEnabled()) {
                continue;
            }
            AppShortcutMenuItem item = new AppShortcutMenuItem(compat);
            // The order is the index the entry would take; an invalid entry is dropped, so the
            // next valid one reuses that order and orders stay 0, 1, 2, 3.
            item.setOrder(result.size());
            if (item.isValid()) {
                result.add(item);
            }
            // Checked after adding, so at most four entries are kept and remaining shortcuts are
            // not wrapped at all.
            if (result.size() >= MAX_APP_SHORTCUTS) {
                break;
            }
        }
        return result;
    }

    /** Starts the app shortcut of the entry, opening from the tapped view. */
    public void startShortcut(AppShortcutMenuItem item, View view) {
        Context context = view.getContext();
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        try {
            // The view's screen bounds are the launch source; a start that throws is logged, not
            // passed on to the click handler.
            launcherApps.startShortcut(item.getPackage(), item.getId(), viewBounds(view), null, item.getUserHandle());
        } catch (SecurityException | IllegalStateException | ActivityNotFoundException e) {
            Log.w(TAG, "start shortcut failed, id=" + item.getId(), e);
        }
    }

    /** Opens the system's details page of the entry's app and tells the dock. */
    public void startAppDetailsActivity(ShortcutMenuItem item, View view) {
        if (item.getComponentName() == null) {
            return;
        }
        LauncherApps launcherApps = view.getContext().getSystemService(LauncherApps.class);
        try {
            launcherApps.startAppDetailsActivity(item.getComponentName(), item.getUserHandle(), viewBounds(view), null);
            // The dock hears of the click only when the start did not throw.
            mShortMenuService.dispatchClickAppDetail(item.getComponentName());
        } catch (SecurityException | ActivityNotFoundException e) {
            Log.w(TAG, "start app details failed", e);
        }
    }

    /**
     * Screen position of the view's top-left plus its size; for example a 100x120 view at (40,
     * 600) gives Rect(40, 600, 140, 720).
     */
    private static Rect viewBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
