package com.xiaomi.xmsf.payment;

import android.content.Intent;
import android.view.View;

/** Stand-in for the payment screen's balance link (not served): opens the recharge screen for the session. */
class MiliCenterClickListener implements View.OnClickListener {
    private final PaymentView mView;

    MiliCenterClickListener(PaymentView view) {
        mView = view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mView.mActivity, RechargeActivity.class);
        intent.putExtra("payment_session", mView.paymentSession);
        mView.mActivity.startActivity(intent);
    }
}
