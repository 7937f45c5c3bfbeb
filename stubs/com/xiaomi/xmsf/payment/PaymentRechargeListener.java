package com.xiaomi.xmsf.payment;

import android.content.Intent;
import android.view.View;

/** Stand-in for the payment screen's recharge button (not served): opens the recharge screen for the session. */
class PaymentRechargeListener implements View.OnClickListener {
    private final PaymentView mView;

    PaymentRechargeListener(PaymentView view) {
        mView = view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mView.mActivity, RechargeActivity.class);
        intent.putExtra("payment_session", mView.paymentSession);
        mView.mActivity.startActivity(intent);
    }
}
