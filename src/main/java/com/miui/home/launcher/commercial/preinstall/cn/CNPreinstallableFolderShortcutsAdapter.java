/*
 * Recommendation folder adapter that binds itself to the folder's preinstall manager when built.
 * It then inflates recommendation entries from the single_cloud_application layout and loads their
 * icons through that manager. It reports impressions whenever the grid is bound, and clears all
 * recommendations when they are disabled. The manager builds the entry list and pushes it in
 * through setData.
 */
package com.miui.home.launcher.commercial.preinstall.cn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.commercial.preinstall.BasePreinstallFolderAdapter;

import java.util.List;

public class CNPreinstallableFolderShortcutsAdapter extends BasePreinstallFolderAdapter {

    /**
     * Static, so all instances share one cap. It starts at Integer.MAX_VALUE, which leaves counts
     * and limitCount effectively uncapped.
     */
    private static int sVisibleContentCapacity = Integer.MAX_VALUE;

    private CNFolderPreinstallManager mPreinstallManager;

    public CNPreinstallableFolderShortcutsAdapter(Context context, FolderInfo folderInfo) {
        super(context, folderInfo);
        // Requires the folder's manager to be a CNFolderPreinstallManager, or the cast throws.
        // Registering here replaces any adapter registered before.
        mPreinstallManager = (CNFolderPreinstallManager) folderInfo.getPreinstallManager();
        mPreinstallManager.setRecommendFolderAdapter(this);
    }

    @Override
    protected int getMaxShowingCount() {
        return sVisibleContentCapacity;
    }

    @Override
    protected void loadDrawable(ShortcutInfo item, ShortcutIcon icon) {
        if (icon != null && item instanceof RemoteShortcutInfo) {
            // The drawable is stored on the item as well as the view, so later getView calls use
            // it without loading again.
            mPreinstallManager.loadIcon(((RemoteShortcutInfo) item), (drawable) -> {
                item.setIconDrawable(drawable);
                icon.setIconDrawable(drawable, null);
            });
        }
    }

    @Override
    public ShortcutIcon createShortcutIcon(ViewGroup parent, ShortcutInfo shortcutInfo) {
        return ShortcutIcon.fromXml(R.layout.single_cloud_application, mLauncher, parent, shortcutInfo);
    }

    @Override
    public void onBinded(boolean smooth) {
        super.onBinded(smooth);
        mPreinstallManager.handleView();
    }

    /**
     * A non-empty list replaces the shown entries. An empty or null list clears them only when
     * isStartingAnimation is true. The view is notified in every case.
     */
    public void setData(List<RemoteShortcutInfo> infoList, boolean isStartingAnimation) {
        if (infoList == null || infoList.isEmpty()) {
            if (isStartingAnimation) {
                clearPreinstallAds();
            }
        } else {
            clearPreinstallAds();
            mShowingPreinstallList.addAll(infoList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, which the manager iterates for impressions and downloads.
     */
    public List<RemoteShortcutInfo> getShowingPreinstallList() {
        return mShowingPreinstallList;
    }

    @Override
    protected void onRecommendAppsEnableChanged(boolean enable) {
        super.onRecommendAppsEnableChanged(enable);
        // Disabling wipes both the manager's data and the shown entries, and refreshes the grid.
        if (!enable) {
            mPreinstallManager.clear();
        }
    }
}
