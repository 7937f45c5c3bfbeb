/*
 * Measures every category title from the adapter and turns on adjust mode (titles spread across
 * the bar) only when two or more of them fit within the screen-derived width; otherwise the bar
 * keeps its own layout. The check runs when an adapter is set and again on each data change
 * through a registered observer. Measuring also passes each title's height to the container, so
 * setContainer must be called before an adapter with title views is attached.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CategoryNavigator extends CommonNavigator {
    /**
     * Re-runs the width check whenever the adapter's titles change; invalidation is ignored.
     */
    private DataSetObserver mObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            updateAdjustMode(CategoryNavigator.this.getAdapter());
        }

        @Override
        public void onInvalidated() {
        }
    };
    private AllAppsCategoryListContainer mContainer;

    public CategoryNavigator(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Detaching the observer from the old adapter stops its later changes from recomputing the
        // mode for a bar that no longer shows it.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(mObserver);
        }
        // The mode is chosen from the new adapter before the base class receives it.
        updateAdjustMode(adapter);
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
    }

    public void setContainer(AllAppsCategoryListContainer container) {
        mContainer = container;
    }

    private void updateAdjustMode(CommonNavigatorAdapter adapter) {
        if (adapter == null) {
            return;
        }
        int availableIndicatorWidth = getIndicatorWidth();
        SparseArray<IPagerTitleView> titleViews = new SparseArray<>();
        int titleCount = adapter.getCount();
        int totalWidth = 0;
        for (int i = 0; i < titleCount; i++) {
            // Title views are fetched here only to be measured, separately from any the bar
            // displays.
            IPagerTitleView titleView = adapter.getTitleView(getContext(), i);
            if (titleView instanceof View) {
                View view = (View) titleView;
                // UNSPECIFIED lets each title take its natural width, so the total reflects
                // unclipped text.
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int w = view.getMeasuredWidth();
                totalWidth += w;
                titleViews.put(i, titleView);
                // Each measured title overwrites the tab height, so the last title measured
                // decides it.
                mContainer.setTabHeight(view.getMeasuredHeight());
            }
        }
        // Spread the titles over the width only when several of them fit without scrolling
        int availableAdjustWidth = availableIndicatorWidth - getLeftPadding() - getRightPadding();
        // Example: titles of 200 and 300 px with 600 px available give 500 < 600, so adjust is
        // true; a total of 700 px, or a single title, leaves it false.
        boolean adjust = totalWidth > 0 && titleViews.size() > 1 && totalWidth < availableAdjustWidth;
        setAdjustMode(adjust);
    }

    /**
     * Screen width minus both indicator margins and a reserved all_apps_tab_height span, e.g. 1080
     * - 40 - 40 - 120 = 880 px.
     */
    private int getIndicatorWidth() {
        int indicatorMarginStart = getResources().getDimensionPixelSize(R.dimen.magic_indicator_container_view_margin_start);
        int indicatorMarginEnd = getResources().getDimensionPixelSize(R.dimen.magic_indicator_container_view_margin_end);
        int magicindicatorReservedWith = getResources().getDimensionPixelSize(
                R.dimen.all_apps_tab_height);
        return DeviceConfigs.getScreenWidth() - indicatorMarginStart - indicatorMarginEnd - magicindicatorReservedWith;
    }
}
