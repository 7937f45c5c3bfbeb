/*
 * Adapter for a folder grid that lists the folder's own shortcuts first and then appends
 * preinstall recommendation entries held in mShowingPreinstallList. Positions below mInfo.count()
 * belong to folder items and go to the superclass. Positions past that index into the
 * recommendation list. Outside normal editing, the count grows by the recommendation entries up to
 * a cap that subclasses supply. In editing and for reordering, only folder items are counted.
 * Subclasses also supply icon loading for recommendation entries whose drawable is not cached yet.
 */
package com.miui.home.launcher.commercial.preinstall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.CloudShortcutIcon;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.ShortcutsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BasePreinstallFolderAdapter extends ShortcutsAdapter {

    /**
     * Synchronized because other objects read and replace its contents. Index 0 here is grid
     * position mInfo.count().
     */
    protected List<RemoteShortcutInfo> mShowingPreinstallList = Collections.synchronizedList(new ArrayList<>());

    public BasePreinstallFolderAdapter(Context context, FolderInfo folderInfo) {
        super(context, folderInfo);
    }

    /**
     * Example with 4 folder items and 3 entries: positions 0-3 come from the folder, 4-6 map to
     * list indices 0-2, and 7 or higher returns null.
     */
    @Override
    public ShortcutInfo getItem(int position) {
        if (position >= mInfo.count() && position < mInfo.count() + mShowingPreinstallList.size()) {
            return mShowingPreinstallList.get(position - mInfo.count());
        } else if (position < mInfo.count()) {
            return super.getItem(position);
        }
        return null;
    }

    /**
     * Example with 5 folder items, a cap of 8 and 6 entries: min(8, 11) = 8. If the folder alone
     * already has 8 items, no entries are shown.
     */
    @Override
    public int getCount() {
        if (mLauncher.isInNormalEditing()) {
            return mInfo.count();
        }
        if (mInfo.count() >= getMaxShowingCount()) {
            return mInfo.count();
        }
        return Math.min(getMaxShowingCount(), mInfo.count() + (mShowingPreinstallList == null ? 0 : mShowingPreinstallList.size()));
    }

    /**
     * Only folder items take part in drag reordering, so recommendation entries are never reorder
     * targets.
     */
    @Override
    public int getReorderCount() {
        return mInfo.count();
    }

    /**
     * Recommendation positions get no stable id and all share -1.
     */
    @Override
    public long getItemId(int position) {
        if (position >= mInfo.count()) {
            return -1;
        }
        return super.getItemId(position);
    }

    /**
     * Items whose itemType is 15 cannot be dragged to reorder.
     */
    @Override
    public boolean enableReorder(ShortcutInfo shortcutInfo) {
        return shortcutInfo.itemType != 15;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing null as convertView means folder item views are never recycled. In editing every
        // position goes to the superclass, but getCount then stops at folder items anyway.
        if (position < mInfo.count() || mLauncher.isInNormalEditing()) {
            return super.getView(position, null, parent);
        }
        // Recommendation views are built from scratch each time and reset to their initial state
        // before use.
        ShortcutInfo shortcutInfo = getItem(position);
        ShortcutIcon icon = createShortcutIcon(parent, shortcutInfo);
        icon.onWallpaperColorChanged();
        icon.restoreToInitState();
        // reset translation and scale of cloud icons while the folder cling is opened
        if ((icon instanceof CloudShortcutIcon) && mLauncher.getFolderCling().isOpened()) {
            resetCloudIcon(icon);
        }
        // A drawable cached on the item is reused. Otherwise the subclass loads it asynchronously.
        if (shortcutInfo.getIconDrawable() == null) {
            loadDrawable(shortcutInfo, icon);
        } else {
            icon.setIconDrawable(shortcutInfo.getIconDrawable(), null);
        }

        return icon;
    }

    private void resetCloudIcon(View cloudIcon) {
        cloudIcon.setTranslationX(0);
        cloudIcon.setTranslationY(0);
        cloudIcon.setScaleX(1);
        cloudIcon.setScaleY(1);
    }

    abstract protected void loadDrawable(ShortcutInfo item, ShortcutIcon icon);

    public ShortcutIcon createShortcutIcon(ViewGroup parent, ShortcutInfo shortcutInfo) {
        return ShortcutIcon.fromXml(mLauncher, parent, shortcutInfo);
    }

    abstract protected int getMaxShowingCount();

    /**
     * Free slots left for recommendations, never negative. For example, a cap of 8 with 5 folder
     * items leaves 3.
     */
    public int getRestCapacity() {
        if (mInfo.count() >= getMaxShowingCount()) {
            return 0;
        }
        return getMaxShowingCount() - mInfo.count();
    }

    public void clearPreinstallAds() {
        mShowingPreinstallList.clear();
    }
}
