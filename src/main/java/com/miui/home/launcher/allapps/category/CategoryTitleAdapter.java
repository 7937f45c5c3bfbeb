/*
 * Builds the category tab titles and underline indicator from a ViewPager's adapter. Count and
 * title text are read from that pager adapter, and its change events are forwarded to this
 * adapter's own observers, such as a navigator re-measuring its titles. Tapping a title moves the
 * pager to that page. The selected title stops taking clicks, and each title's accessibility
 * description reports whether it is checked. Title and indicator colors come from the all-apps
 * color mode and background alpha read when each view is built.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.app.R;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.DimenUtils;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.library.view.viewpager.PagerAdapter;
import com.miui.home.library.view.viewpager.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class CategoryTitleAdapter extends CommonNavigatorAdapter {

    private Context mContext;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;

    /**
     * The ViewPager must already hold its adapter; otherwise construction fails with a
     * RuntimeException.
     */
    CategoryTitleAdapter(Context context, ViewPager viewPager) {
        mContext = context;
        mViewPager = viewPager;
        mPagerAdapter = mViewPager.getAdapter();
        if (mPagerAdapter == null) {
            throw new RuntimeException("pager adapter is null");
        }
        mPagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Relays pager data changes so anything observing this adapter rebuilds its titles
                // too.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return mPagerAdapter.getCount();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        // A new view is created on every call, so each caller gets its own instance.
        SimplePagerTitleView titleView = new SimplePagerTitleView(context) {

            @Override
            public void onSelected(int index, int totalCount) {
                super.onSelected(index, totalCount);
                // Tapping the already-selected tab does nothing; deselection makes it clickable
                // again.
                this.setClickable(false);
                // The title text is formatted into a checked or unchecked announcement for
                // accessibility services.
                this.setContentDescription(context.getString(R.string.announce_for_checked_after, getText()));
            }

            @Override
            public void onDeselected(int index, int totalCount) {
                super.onDeselected(index, totalCount);
                this.setClickable(true);
                this.setContentDescription(context.getString(R.string.announce_for_unchecked_after, getText()));
            }
        };
        titleView.setTypeface(Typeface.create("mipro-medium", Typeface.NORMAL));
        // Caps title width at 15 ems.
        titleView.setMaxEms(15);
        setupTitleView(titleView);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.all_apps_category_title_text_size));
        titleView.setText(mPagerAdapter.getPageTitle(index));
        // The lambda captures this title's index, so each tab jumps to its own page.
        titleView.setOnClickListener(view -> mViewPager.setCurrentItem(index));
        return titleView;
    }

    private void setupTitleView(SimplePagerTitleView titleView) {
        // The selected text color is the indicator color, so the active title matches its
        // underline.
        titleView.setNormalColor(DeviceConfig.getAllAppsColorMode().
                getCategoryTitleNormalColor(mContext, DeviceConfig.getAllAppsBackgroundAlpha()));
        titleView.setSelectedColor(DeviceConfig.getAllAppsColorMode().
                getCategoryIndicatorColor(mContext, DeviceConfig.getAllAppsBackgroundAlpha()));
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // The two ends of the line use different curves (accelerating, then decelerating with
        // factor 1.6), so they move at different speeds while sliding between tabs.
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setRoundRadius(DimenUtils.dp2px(2f));
        indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
        // The line is sized from the title's edges, shifted 12dp horizontally by the X offset set
        // below.
        indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
        indicator.setXOffset(DimenUtils.dp2px(12f));
        boolean isFoldDevice = DeviceTypeUtils.isFoldDevice();
        // Foldable devices take a separate vertical offset for the line.
        indicator.setYOffset(context.getResources().getDimension(
                isFoldDevice ? R.dimen.fold_device_indicator_YOffset : R.dimen.indicator_YOffset));
        setupIndicator(indicator);
        return indicator;
    }

    private void setupIndicator(LinePagerIndicator indicator) {
        indicator.setColors(DeviceConfig.getAllAppsColorMode().
                getCategoryIndicatorColor(mContext, DeviceConfig.getAllAppsBackgroundAlpha()));
    }
}
