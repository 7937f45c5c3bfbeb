package com.xiaomi.xmsf.payment;

import android.support.v4.view.ViewPager;

/** Stand-in for the voucher pager's page listener (not served): keeps the selected tab in step with the page. */
class PageChangeHandler implements ViewPager.OnPageChangeListener {
    private final VoucherFragment mFragment;

    PageChangeHandler(VoucherFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        mFragment.actionBar.setSelectedNavigationItem(position);
    }
}
