package com.xiaomi.xmsf.payment;

import android.app.Activity;
import android.view.View;

/** Stand-in for the payment screen's cancel button (not served): closes the screen as cancelled. */
class CancelClickListener implements View.OnClickListener {
    private final PaymentView mView;

    CancelClickListener(PaymentView view) {
        mView = view;
    }

    @Override
    public void onClick(View v) {
        mView.mActivity.setResult(Activity.RESULT_CANCELED);
        mView.mActivity.finish();
    }
}
