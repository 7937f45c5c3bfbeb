package com.miui.home.launcher.allapps;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.BaseLauncher;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The all apps list of a page: adds the icon colour filter and can hold back list updates while
 * the user launches an app, so the items do not move under the finger.
 */
public class AlphabeticalAppsList extends BaseAlphabeticalAppsList {
    private boolean mFilterAppsWithColor;
    private int mColorType;
    private boolean mForbiddenUpdate;
    private boolean mPendingUpdate;

    public AlphabeticalAppsList(BaseLauncher launcher, AllAppsStore appStore) {
        super(launcher, appStore);
    }

    /** The apps of the list, sorted, before search and colour filtering. */
    public List<AppInfo> getApps() {
        return mApps;
    }

    @Override
    public void onAppsUpdated(int type, List<AppInfo> apps) {
        if (mForbiddenUpdate) {
            mPendingUpdate = true;
            return;
        }
        super.onAppsUpdated(type, apps);
    }

    /** Holds back list updates until {@link #stopForbiddenUpdate()}. */
    public void startForbiddenUpdate() {
        mForbiddenUpdate = true;
    }

    /** Lets updates through again and applies the one held back, if any. */
    public void stopForbiddenUpdate() {
        mForbiddenUpdate = false;
        if (mPendingUpdate) {
            mPendingUpdate = false;
            onAppsUpdated(1, Collections.emptyList());
        }
    }

    /** Turns the colour filter on or off; turning it off shows all colours again. */
    public void setFilterAppsWithColor(boolean filter, boolean animate) {
        mFilterAppsWithColor = filter;
        if (!filter) {
            mColorType = 0;
        }
        updateAdapterItems();
    }

    /** Shows only the apps whose icon has the colour type; type 0 shows all apps. */
    public void filterAppsWithColor(int colorType) {
        mColorType = colorType;
        updateAdapterItems();
    }

    @Override
    public void handleAdapterWithColorFilter() {
        if (!mFilterAppsWithColor || mColorType == 0 || hasFilter()) {
            return;
        }
        Iterator<AdapterItem> iterator = mAdapterItems.iterator();
        while (iterator.hasNext()) {
            AdapterItem item = iterator.next();
            if (item.appInfo == null || item.appInfo.getIconColorType() != mColorType) {
                iterator.remove();
            }
        }
        mFilteredApps.removeIf(info -> info.getIconColorType() != mColorType);
    }
}
