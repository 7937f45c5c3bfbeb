/*
 * Opens the RechargeFragment's voucher tab on its voucher-number input page, whichever view was
 * clicked.
 */
package com.xiaomi.xmsf.payment;

import android.view.View;

/**
 * Click listener for voucher tab.
 */
class VoucherTabClickListener implements View.OnClickListener {
    final RechargeFragment fragment;

    VoucherTabClickListener(RechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The enum's ordinal, 0, is passed rather than the enum itself.
        fragment.showVoucherTab(VoucherFragment.TabState.VOUCHER.ordinal());
    }
}
