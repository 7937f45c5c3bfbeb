/*
 * Shows the category app list with no item filter, and links the launcher's drawer header
 * elevation controller to the list's scrolling while the view exists.
 */
package com.miui.home.launcher.allapps.category.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.miui.home.common.iteminfo.ItemInfoMatcher;

public class BaseTotalCategoryAppListFragment extends RecommendCategoryAppListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.addOnScrollListener(mLauncher.getDrawerHeaderElevationController());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onViewCreated, so the controller stops listening to this
        // view's list once it is destroyed.
        mRecyclerView.removeOnScrollListener(mLauncher.getDrawerHeaderElevationController());
    }

    @Nullable
    @Override
    protected ItemInfoMatcher getItemInfoMatcher(int categoryId) {
        return null;
    }
}
