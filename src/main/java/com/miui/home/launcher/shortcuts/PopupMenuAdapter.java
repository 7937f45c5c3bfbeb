/*
 * Adapter for the long-press shortcut popup. buildMenuItems flattens the groups in
 * AllShortcutMenuItems into one list of row models, in a fixed order, with a dashed divider
 * between non-empty groups. It also sets each shortcut's bound item info. getView then inflates a
 * row view for each model, using the model's type and whether it is the first or last position.
 * Position, view type and view all come from mAvailableItems, which update rebuilds in place
 * before notifying observers.
 */
package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.home.R;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.shortcuts.adapterData.BaseShortcutItem;
import com.miui.home.launcher.shortcuts.adapterData.DashedDividerItem;
import com.miui.home.launcher.shortcuts.adapterData.MultiShortcutItem;
import com.miui.home.launcher.shortcuts.adapterData.SingleShortcutItem;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuAdapter extends BaseAdapter {
    /**
     * Flattened row models: grouped system shortcuts, single shortcuts and dividers, in display
     * order.
     */
    private ArrayList<BaseShortcutItem> mAvailableItems;
    private LayoutInflater mInflater;

    public PopupMenuAdapter(Context context) {
        this(context, null, null);
    }

    /**
     * When the groups are null the list stays empty until update is called.
     */
    protected PopupMenuAdapter(Context context,
            AllShortcutMenuItems allShortcutMenuItems, ItemInfo boundInfo) {
        this.mInflater = LayoutInflater.from(context);
        this.mAvailableItems = new ArrayList<>();
        if (allShortcutMenuItems != null) {
            buildMenuItems(allShortcutMenuItems, mAvailableItems, boundInfo);
        }
    }

    /**
     * The same list instance is cleared and refilled, then observers are notified so the list view
     * asks for rows again.
     */
    public void update(AllShortcutMenuItems allShortcutMenuItems, ItemInfo boundInfo) {
        buildMenuItems(allShortcutMenuItems, this.mAvailableItems, boundInfo);
        notifyDataSetChanged();
    }

    private void buildMenuItems(AllShortcutMenuItems allShortcutMenuItems,
            List<BaseShortcutItem> list, ItemInfo itemInfo) {
        // Any previous rows are dropped, so calling this twice does not duplicate entries.
        list.clear();
        boolean isSystemAppExist = false;
        if (allShortcutMenuItems.getSystemShortcutMenuItems() != null
                && !allShortcutMenuItems.getSystemShortcutMenuItems().isEmpty()) {
            // Two or more system shortcuts become one grouped row; exactly one is wrapped as an
            // ordinary single row instead.
            if (allShortcutMenuItems.getSystemShortcutMenuItems().size() > 1) {
                list.add(new MultiShortcutItem(allShortcutMenuItems.getSystemShortcutMenuItems()));
            } else if (allShortcutMenuItems.getSystemShortcutMenuItems().size() == 1) {
                list.add(new SingleShortcutItem(
                        (ShortcutMenuItem) allShortcutMenuItems.getSystemShortcutMenuItems().get(0)));
            }
            isSystemAppExist = true;
            // Every item in a non-empty group receives the same bound info.
            allShortcutMenuItems.getSystemShortcutMenuItems()
                    .forEach(menuItem -> menuItem.setBoundInfo(itemInfo));
        }
        // Records whether any earlier group added rows, so each later non-empty group is preceded
        // by a divider. For example, 2 system, 1 app and 1 widget shortcut give [grouped, divider,
        // single, divider, single].
        boolean isAppExist = isSystemAppExist;
        if (allShortcutMenuItems.getAppShortcutMenuItems() != null
                && !allShortcutMenuItems.getAppShortcutMenuItems().isEmpty()) {
            // No divider goes before the first group, so the list never starts with one.
            if (isSystemAppExist) {
                list.add(new DashedDividerItem());
            }
            allShortcutMenuItems.getAppShortcutMenuItems()
                    .forEach(menuItem -> list.add(new SingleShortcutItem(menuItem)));
            allShortcutMenuItems.getAppShortcutMenuItems()
                    .forEach(menuItem -> menuItem.setBoundInfo(itemInfo));
            isAppExist = true;
        }
        if (allShortcutMenuItems.getFolderShortcutMenuItems() != null
                && !allShortcutMenuItems.getFolderShortcutMenuItems().isEmpty()) {
            if (isAppExist) {
                list.add(new DashedDividerItem());
            }
            allShortcutMenuItems.getFolderShortcutMenuItems()
                    .forEach(menuItem -> list.add(new SingleShortcutItem(menuItem)));
            allShortcutMenuItems.getFolderShortcutMenuItems()
                    .forEach(menuItem -> menuItem.setBoundInfo(itemInfo));
            isAppExist = true;
        }
        if (allShortcutMenuItems.getMirrorShortcutMenuItems() != null
                && !allShortcutMenuItems.getMirrorShortcutMenuItems().isEmpty()) {
            if (isAppExist) {
                list.add(new DashedDividerItem());
            }
            allShortcutMenuItems.getMirrorShortcutMenuItems()
                    .forEach(menuItem -> list.add(new SingleShortcutItem(menuItem)));
            allShortcutMenuItems.getMirrorShortcutMenuItems()
                    .forEach(menuItem -> menuItem.setBoundInfo(itemInfo));
            isAppExist = true;
        }
        if (allShortcutMenuItems.getMirrorExitShortcutMenuItems() != null
                && !allShortcutMenuItems.getMirrorExitShortcutMenuItems().isEmpty()) {
            if (isAppExist) {
                list.add(new DashedDividerItem());
            }
            allShortcutMenuItems.getMirrorExitShortcutMenuItems()
                    .forEach(menuItem -> list.add(new SingleShortcutItem(menuItem)));
            allShortcutMenuItems.getMirrorExitShortcutMenuItems()
                    .forEach(menuItem -> menuItem.setBoundInfo(itemInfo));
            isAppExist = true;
        }
        if (allShortcutMenuItems.getAddToWorkspaceShortcutMenuItems() != null
                && !allShortcutMenuItems.getAddToWorkspaceShortcutMenuItems().isEmpty()) {
            if (isAppExist) {
                list.add(new DashedDividerItem());
            }
            // The flag is set before the items are added here, while the other groups set it
            // afterwards; either way it is true once this group has been handled.
            isAppExist = true;
            allShortcutMenuItems.getAddToWorkspaceShortcutMenuItems()
                    .forEach(menuItem -> list.add(new SingleShortcutItem(menuItem)));
            allShortcutMenuItems.getAddToWorkspaceShortcutMenuItems()
                    .forEach(menuItem -> menuItem.setBoundInfo(itemInfo));
        }
        // Widget shortcuts come last, so the flag is not updated after them.
        if (allShortcutMenuItems.getWidgetShortcutMenuItems() != null
                && !allShortcutMenuItems.getWidgetShortcutMenuItems().isEmpty()) {
            if (isAppExist) {
                list.add(new DashedDividerItem());
            }
            allShortcutMenuItems.getWidgetShortcutMenuItems()
                    .forEach(menuItem -> list.add(new SingleShortcutItem(menuItem)));
            allShortcutMenuItems.getWidgetShortcutMenuItems()
                    .forEach(menuItem -> menuItem.setBoundInfo(itemInfo));
        }
    }

    /**
     * The type comes from the row model itself; getView treats 0 as grouped system shortcuts, 1 as
     * a single shortcut and 2 as a divider.
     */
    public int getItemViewType(int i) {
        return mAvailableItems.get(i).getType();
    }

    public int getCount() {
        return mAvailableItems.size();
    }

    public Object getItem(int i) {
        return mAvailableItems.get(i);
    }

    /**
     * The position doubles as the id, so ids change whenever the list is rebuilt.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(i);
        // Dividers count as positions too. In a 5-row list, the single shortcut at position 2 is
        // neither first nor last and gets middle padding.
        boolean isThisFirst = false;
        if (i == 0) {
            isThisFirst = true;
        }
        boolean isThisLast = false;
        // A one-row list sets both flags, which selects the single-item padding.
        if(i == getCount() - 1){
            isThisLast = true;
        }
        // view types: 0 = grouped system shortcuts, 1 = single shortcut, 2 = divider
        if (itemViewType == 0) {
            // A new view is inflated on every call, and the passed-in view is not reused for these
            // types.
            view = this.mInflater.inflate(R.layout.system_shortcut_menu, viewGroup, false);
            MultiShortcutItem multiShortcutItem = (MultiShortcutItem) this.mAvailableItems.get(i);
            ((SystemShortcutMenu) view).bindMenu(multiShortcutItem.getItems(), isThisFirst, isThisLast);
        } else if (itemViewType == 1) {
            view = this.mInflater.inflate(R.layout.other_shortcut_menu, viewGroup, false);
            SingleShortcutItem singleShortcutItem = (SingleShortcutItem) mAvailableItems.get(i);
            ((OtherShortcutMenu) view).bindMenu(singleShortcutItem.getItem(), isThisFirst, isThisLast);
        } else if (itemViewType == 2) {
            // A divider needs no binding; the inflated line is returned as it is.
            view = this.mInflater.inflate(R.layout.view_divider_line, viewGroup, false);
        }
        return view;
    }
}
