/*
 * Describes a folder item: its shortcut contents, title, adapter positions, preview icons and open
 * state, plus add and remove of shortcuts. The default getItemInfo casts the implementing object
 * itself to ItemInfo. An implementer that is not also an ItemInfo makes that call throw
 * ClassCastException.
 */
package com.miui.home.model.api;

import android.content.Context;

import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.data.IItemInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.IDragObject;

import java.util.ArrayList;
import java.util.List;

public interface IFolderInfo extends IItemInfo {

    @Override
    default ItemInfo getItemInfo() {
        return (ItemInfo) this;
    }

    List<IShortcutInfo> getContents();

    CharSequence getTitle(Context context);

    String getTitleForDataCollection();

    /**
     * Both add overloads take a shortcut, a launcher mode and an animate flag, in different
     * orders. The four-argument form adds one more boolean.
     */
    void add(IShortcutInfo shortcutInfo, boolean animate, ILauncherMode workingLaunchMode, boolean ignore);

    void add(IShortcutInfo shortcutInfo, ILauncherMode workingLaunchMode, boolean animate);

    void remove(IShortcutInfo shortcut, boolean animate);

    /**
     * Removes by long id instead of by object, and returns a boolean result, unlike the void
     * remove above.
     */
    boolean remove(long sid, boolean animate);

    boolean isInHotseat();

    ArrayList<String> getPackageNameList();

    int count();

    void notifyDataSetChanged();

    boolean isOpened();

    boolean isAppPredictOpen();

    List<IShortcutInfo> getAppPredictList();

    int getAdapterCount(Context context);

    int getFolderItemIndex(Context context, IShortcutInfo info);

    boolean isAllItemDragging(IDragObject workspace);

    String getFolderGridSize();

    boolean isRecommendFolder();

    boolean isRussiaFolder();

    void updateNewInstallNotification(boolean isAdd);

    boolean canBeDeleted(Context context);

    void refreshPreviewIcons();

    void showPreview(boolean show);
}
