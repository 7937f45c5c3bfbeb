package com.xiaomi.xmsf.payment;

/** Stand-in for the voucher pager's page listener (not served): keeps the selected tab in step with the page. */
class PageChangeHandler extends android.support.v4.view.Y {
    private final VoucherFragment mFragment;

    PageChangeHandler(VoucherFragment fragment) {
        mFragment = fragment;
    }

    public void onPageSelected(int position) {
        mFragment.actionBar.setSelectedNavigationItem(position);
    }
}
