package com.xiaomi.xmsf.payment;

import android.view.View;

/** Stand-in for the payment screen's retry button (not served): queries the order again. */
class RetryClickListener implements View.OnClickListener {
    private final PaymentView mView;

    RetryClickListener(PaymentView view) {
        mView = view;
    }

    @Override
    public void onClick(View v) {
        new QueryOrderTask(mView, mView.paymentSession, mView.paymentInfo).execute();
    }
}
