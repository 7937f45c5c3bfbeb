/*
 * A category page whose apps are filtered by ItemInfoMatcher.ofCategory for its own category id.
 */
package com.miui.home.launcher.allapps.category.fragment;

import com.miui.home.common.iteminfo.ItemInfoMatcher;

public class CustomCategoryAppListFragment extends CategoryAppListFragment {

    @Override
    protected ItemInfoMatcher getItemInfoMatcher(int categoryId) {
        return ItemInfoMatcher.ofCategory(categoryId);
    }

}
