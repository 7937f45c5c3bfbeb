package com.xiaomi.xmsf.payment;

import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

/** Stand-in for the voucher page's tab listener (not served): shows the page of the selected tab. */
class TabSelectListener implements ActionBar.TabListener {
    private final VoucherFragment mFragment;

    TabSelectListener(VoucherFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mFragment.viewPager.setCurrentItem(((VoucherFragment.TabState) tab.getTag()).ordinal());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
