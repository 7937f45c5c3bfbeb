/*
 * Click handler for the pending state's query button: it takes the payment session from the host
 * RechargeActivity and runs an OrderQueryTask for the fragment's current recharge id.
 */
package com.xiaomi.xmsf.payment;

import android.view.View;

import com.xiaomi.xmsf.payment.session.PaymentInfo;

class QueryClickListener implements View.OnClickListener {
    final RechargeProgressFragment progressFragment;

    QueryClickListener(RechargeProgressFragment progressFragment) {
        this.progressFragment = progressFragment;
    }

    @Override
    public void onClick(View v) {
        PaymentInfo paymentInfo = ((RechargeActivity) progressFragment.getActivity()).getPaymentSession();
        new OrderQueryTask(progressFragment, paymentInfo, progressFragment.rechargeId)
                .execute();
    }
}
