/*
 * Shows a folder's real shortcuts first and then appends recommended remote shortcuts after them,
 * up to a capacity that each subclass supplies. Positions below mInfo.count() belong to the
 * folder's own items, and higher positions index into mShowingPreinstallList. Both getCount and
 * getView check the normal-editing state, so recommendations drop out while the user edits.
 * Subclasses fill the list, set the maximum count and load missing icon drawables.
 */
package com.miui.home.folder.commercial.preinstall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.common.ContextProvider;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.ShortcutsAdapter;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.api.IIcon;
import com.miui.home.state.api.IStateCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BasePreinstallFolderAdapter extends ShortcutsAdapter {

    /**
     * Holds the recommendation shortcuts that are shown after the real items; subclasses fill it,
     * and clearPreinstallAds empties it.
     */
    protected List<IRemoteShortcutInfo> mShowingPreinstallList = Collections.synchronizedList(new ArrayList<IRemoteShortcutInfo>());

    public BasePreinstallFolderAdapter(Context context, FolderInfo folderInfo) {
        super(context, folderInfo);
    }

    @Override
    public IShortcutInfo getItem(int position) {
        // Example: with 3 real items and 2 recommendations, positions 3 and 4 map to list indexes
        // 0 and 1, and position 5 falls through to null.
        if (position >= mInfo.count() && position < mInfo.count() + mShowingPreinstallList.size()) {
            return (IShortcutInfo) mShowingPreinstallList.get(position - mInfo.count());
        }

        if (position < mInfo.count()) {
            return super.getItem(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        // While the user is editing, only the real items are counted, so the recommendation branch
        // in getView is not reached.
        if (IStateCenter.Companion.getInstance().isInNormalEditing()) {
            return mInfo.count();
        }
        // A folder that is already at or over capacity shows no recommendations, but its real
        // items are never cut.
        if (mInfo.count() >= getMaxShowingCount()) {
            return mInfo.count();
        }

        // Example: max 9, 7 real items, 4 recommendations gives min(9, 11) = 9, so only the first
        // two recommendations appear.
        return Math.min(getMaxShowingCount(), mInfo.count() + (mShowingPreinstallList == null ? 0 : mShowingPreinstallList.size()));
    }

    @Override
    public int getReorderCount() {
        return mInfo.count();
    }

    @Override
    public long getItemId(int position) {
        // Recommendation positions have no id from the folder, so they report -1.
        if (position >= mInfo.count()) {
            return -1;
        }

        return super.getItemId(position);
    }

    @Override
    public boolean enableReorder(IShortcutInfo itemInfo) {
        // item type 15: preinstall recommendation shortcut
        return itemInfo.getItemType() != 15;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recommendation icon is built fresh on every call, and convertView is ignored.
        if (position >= mInfo.count() &&  !(IStateCenter.Companion.getInstance().isInNormalEditing())) {
            IShortcutInfo itemInfo = getItem(position);
            IShortcutIcon shortcutIcon = createShortcutIcon(parent, itemInfo);
            // The new view is brought to the current wallpaper colours and its initial state
            // before it is shown.
            shortcutIcon.onWallpaperColorChanged();
            shortcutIcon.restoreToInitState();
            // A cloud icon shown in an open folder may still carry translation or scale values, so
            // these are reset.
            if (shortcutIcon.isCloudIcon() && IStateCenter.Companion.getInstance().isFolderOpened()) {
                resetCloudIcon((View) shortcutIcon);
            }
            // If no drawable is cached yet, the subclass loads one; otherwise the cached drawable
            // is applied directly.
            if (itemInfo.getIconDrawable() == null) {
                loadDrawable(itemInfo, shortcutIcon);
            } else {
                shortcutIcon.setIconDrawable(itemInfo.getIconDrawable(), null);
            }
            return (View) shortcutIcon;
        }

        // Passing null instead of convertView means the parent class never receives a recycled
        // view, which could be a recommendation icon.
        return super.getView(position, null, parent);
    }

    //reset animation properties for single cloud application
    private void resetCloudIcon(View shortcutIcon) {
        shortcutIcon.setTranslationX(0f);
        shortcutIcon.setTranslationY(0f);
        shortcutIcon.setScaleX(1f);
        shortcutIcon.setScaleY(1f);
    }

    protected abstract int getMaxShowingCount();

    protected abstract void loadDrawable(IShortcutInfo itemInfo, IShortcutIcon shortcutIcon);

    /**
     * Inflates the default icon layout against the current activity; subclasses can override this
     * to use a different layout.
     */
    public IShortcutIcon createShortcutIcon(ViewGroup parent, IShortcutInfo itemInfo) {
        return (IShortcutIcon) IIcon.Impl.instance.fromXml(ContextProvider.INSTANCE.getActivity(), parent, itemInfo);
    }

    /**
     * Example: max 9 with 7 real items leaves 2 free slots; 10 real items leave 0, never a
     * negative number.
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
