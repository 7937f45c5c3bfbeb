/*
 * Shows the full app list. getItemInfoMatcher returns null for every position, the adapter is a
 * TotalGridAdapter, and loading is eager. The launcher's drawer header elevation controller is
 * attached as a scroll listener for as long as the view exists.
 */
package com.miui.home.launcher.allapps.category.fragment;

import android.view.View;

import com.miui.home.common.iteminfo.ItemInfoMatcher;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.TotalGridAdapter;

public class TotalCategoryAppListFragment extends RecommendCategoryAppListFragment {

    @Override
    public void initPageView(View view) {
        super.initPageView(view);
        // This is added for each new view and removed in onDestroyView, so a recreated view does
        // not collect the same listener twice.
        mRecyclerView.addOnScrollListener(mLauncher.getDrawerHeaderElevationController());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView.removeOnScrollListener(mLauncher.getDrawerHeaderElevationController());
    }

    @Override
    public AllAppsGridAdapter onCreateAdapter(BaseLauncher launcher, AlphabeticalAppsList list) {
        return new TotalGridAdapter(launcher, list, DeviceConfig.getAllAppsColorMode(), DeviceConfig.getAllAppsBackgroundAlpha());
    }
    @Override
    public boolean needLazyLoad() {
        return false;
    }

    @Override
    protected ItemInfoMatcher getItemInfoMatcher(int position) {
        return null;
    }
}
