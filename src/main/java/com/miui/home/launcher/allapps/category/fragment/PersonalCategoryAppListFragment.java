/*
 * Shows only the apps that AllAppsStore.PERSONAL_MATCHER accepts, at every position, and loads
 * eagerly because needLazyLoad returns false.
 */
package com.miui.home.launcher.allapps.category.fragment;

import com.miui.home.common.iteminfo.ItemInfoMatcher;
import com.miui.home.launcher.allapps.AllAppsStore;

public class PersonalCategoryAppListFragment extends RecommendCategoryAppListFragment {
    @Override
    public boolean needLazyLoad() {
        return false;
    }

    @Override
    public ItemInfoMatcher getItemInfoMatcher(int position) {
        return AllAppsStore.PERSONAL_MATCHER;
    }
}
