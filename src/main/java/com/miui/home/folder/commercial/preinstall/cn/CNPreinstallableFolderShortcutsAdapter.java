/*
 * Shows recommendations in the single-cloud-application icon layout and ties the adapter to the
 * folder's CN manager. The constructor registers the adapter with that manager, which then feeds
 * shortcuts in through setData. Binding triggers view reporting, and turning recommendations off
 * clears the manager's data.
 */
package com.miui.home.folder.commercial.preinstall.cn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.ResourceLayoutEntry;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.commercial.preinstall.BasePreinstallFolderAdapter;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.api.IIcon;

import java.util.List;

public class CNPreinstallableFolderShortcutsAdapter extends BasePreinstallFolderAdapter {

    private CNFolderPreinstallManager mPreinstallManager;
    /**
     * Shared by all instances; at Integer.MAX_VALUE the cap in getCount never trims, and
     * getRestCapacity returns MAX_VALUE minus the real item count.
     */
    private static int sVisibleContentCapacity = Integer.MAX_VALUE;

    public CNPreinstallableFolderShortcutsAdapter(Context context, FolderInfo folderInfo) {
        super(context, folderInfo);
        // The folder's manager must be a CNFolderPreinstallManager. Registering replaces any
        // adapter the manager held before.
        mPreinstallManager = (CNFolderPreinstallManager) folderInfo.getPreinstallManager();
        mPreinstallManager.setRecommendFolderAdapter(this);
    }

    @Override
    protected int getMaxShowingCount() {
        return sVisibleContentCapacity;
    }

    @Override
    protected void loadDrawable(IShortcutInfo itemInfo, IShortcutIcon shortcutIcon) {
        // Only remote shortcuts load icons through the manager; other items are left as they are.
        if (shortcutIcon == null || !(itemInfo instanceof IRemoteShortcutInfo)) {
            return;
        }
        // The drawable is cached on the item so the next getView applies it without loading again.
        mPreinstallManager.loadIcon((IRemoteShortcutInfo) itemInfo, (Drawable drawable) -> {
            itemInfo.setIconDrawable(drawable);
            shortcutIcon.setIconDrawable(drawable, null);
        });
    }

    @Override
    public IShortcutIcon createShortcutIcon(ViewGroup parent, IShortcutInfo itemInfo) {
        return (IShortcutIcon) IIcon.Impl.instance.fromXml(
                ResourceLayoutEntry.sSingleCloudApplication, ContextProvider.INSTANCE.getActivity(), parent, itemInfo);
    }

    @Override
    public void onBinded(boolean visible) {
        super.onBinded(visible);
        // View events are reported after each bind, so they cover whatever is shown at that
        // moment.
        mPreinstallManager.handleView();
    }

    /**
     * A non-empty list replaces the shown ads. A null or empty list clears them only when
     * addToQueueAtFront is true. The adapter is notified in every case.
     */
    public void setData(List<IRemoteShortcutInfo> recommendShortcutInfoList, boolean addToQueueAtFront) {
        if (recommendShortcutInfoList != null && !recommendShortcutInfoList.isEmpty()) {
            clearPreinstallAds();
            mShowingPreinstallList.addAll(recommendShortcutInfoList);
        } else if (addToQueueAtFront) {
            clearPreinstallAds();
        }
        notifyDataSetChanged();
    }

    public List<IRemoteShortcutInfo> getShowingPreinstallList() {
        // Returns the live synchronized list, not a copy; the manager reads it directly.
        return mShowingPreinstallList;
    }

    @Override
    public void onRecommendAppsEnableChanged(boolean enable) {
        super.onRecommendAppsEnableChanged(enable);
        // Disabling clears both the manager's stored list and the ads shown here.
        if (!enable) {
            mPreinstallManager.clear();
        }
    }
}
