package com.xiaomi.xmsf.payment;

/** Stand-in for the voucher pager's page listener (not served): keeps the selected tab in step with the page. */
class PageChangeHandler implements android.support.v4.view.Y {
    private final VoucherFragment mFragment;

    PageChangeHandler(VoucherFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void am(int state) {
    }

    @Override
    public void an(int position) {
        mFragment.actionBar.setSelectedNavigationItem(position);
    }
}
