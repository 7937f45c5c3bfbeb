package com.xiaomi.xmsf.payment;

import android.view.View;

/** Stand-in for the voucher page's other-recharge link (not served): goes back to the recharge choices. */
class OtherRechargeListener implements View.OnClickListener {
    private final VoucherView mView;

    OtherRechargeListener(VoucherView view) {
        mView = view;
    }

    @Override
    public void onClick(View v) {
        mView.activity.popToBackStack();
    }
}
