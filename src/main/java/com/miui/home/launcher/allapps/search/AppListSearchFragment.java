/*
 * Shows search results as a plain app list, reusing the drawer list fragment with a reversed
 * layout and an empty starting filter. Each query sets the adapter's last query, applies the
 * ordered filter and scrolls to position 0. It also ends the launcher's drag view blur animation.
 */
package com.miui.home.launcher.allapps.search;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.common.iteminfo.ItemInfoMatcher;
import com.miui.home.data.ComponentKey;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.SearchUiResultView;
import com.miui.home.launcher.allapps.category.fragment.DrawerAppsListFragment;

import java.util.ArrayList;

public class AppListSearchFragment extends DrawerAppsListFragment implements SearchUiResultView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reverse layout puts position 0 at the bottom, which is where setSearchResult scrolls.
        mLayoutManager.setReverseLayout(true);
        mAppsList.updateItemFilter(ItemInfoMatcher.ofEmpty());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_search_app_list;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        AnalyticalDataCollector.trackAllAppsClick("search");
    }

    @Override
    public void setSearchResult(String key, ArrayList<ComponentKey> list) {
        mAdapter.setLastSearchQuery(key);
        mAppsList.setOrderedFilter(list);
        // This brings the first result in filter order into view on each new query.
        mRecyclerView.scrollToPosition(0);
        mLauncher.endDragViewContainerBlurAnim();
    }

    @Override
    protected ShortcutIcon getShowingShortcutIcon(AppInfo appInfo) {
        // Returns null for every app, so this override never yields an icon.
        return null;
    }

    @Override
    public RecyclerView getActiveRecyclerView() {
        return mRecyclerView;
    }

    public void resetView() {
        // A null key and list clear the ordered filter; this only happens when a filter is set.
        if (mAppsList.hasFilter()) {
            setSearchResult(null, null);
        }
    }
}
