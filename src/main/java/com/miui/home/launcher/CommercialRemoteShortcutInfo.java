/*
 * Placeholder shortcut shown while a recommended item loads. It starts with the loading title, a
 * progress icon and an empty intent, and it reports itself as loading for as long as its title
 * still equals that loading title. The Generator creates instances through the factory interface.
 */
package com.miui.home.launcher;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.data.ICommercialRemoteShortcutInfo;
import com.miui.home.model.api.infofactory.ICommercialRemoteShortcutInfoGenerator;

public class CommercialRemoteShortcutInfo extends RemoteShortcutInfo implements ICommercialRemoteShortcutInfo {

    public CommercialRemoteShortcutInfo(int buddyforParentId) {
        super(buddyforParentId);
        initCommercialRemoteShortcutInfo();
    }

    private void initCommercialRemoteShortcutInfo() {
        setTitleAndUpdateDB(DeviceConfig.sRecommendLoadingTitle, Application.getLauncher());
        setIconDrawable(getDefaultProgressIcon(Application.getLauncher()));
        // An empty intent so that mIntent is never null while the real item has not loaded yet.
        mIntent = new Intent();
    }

    @Override
    public boolean isLoading() {
        // When no loading title is configured, the item is never reported as loading.
        return DeviceConfig.sRecommendLoadingTitle != null && DeviceConfig.sRecommendLoadingTitle.equals(getTitle(null));
    }

    @Override
    public View getBuddyIconView() {
        return getBuddyIcon();
    }

    @Override
    public View getBuddyIconView(ViewGroup mBuddyParentViewGroup) {
        // Compared by reference: only the exact ViewGroup stored in mBuddyForParent gets the icon,
        // and any other caller gets null.
        if(mBuddyParentViewGroup == mBuddyForParent){
            return getBuddyIcon();
        }else{
            return null;
        }
    }

    /** Lets go of the icon; it is loaded again when the folder shows the item. */
    @Override
    public void recycleIconRes() {
        setIconDrawable(null);
    }

    public static class Generator implements ICommercialRemoteShortcutInfoGenerator {
        public ICommercialRemoteShortcutInfo generateCommercialRemoteShortcutInfo(int buddyforParentId) {
            return new CommercialRemoteShortcutInfo(buddyforParentId);
        }
    }
}
