/*
 * Click handler for the success state that calls finishWithTarget() on the host, which must be a
 * RechargeActivity.
 */
package com.xiaomi.xmsf.payment;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final RechargeProgressFragment progressFragment;

    FinishClickListener(RechargeProgressFragment progressFragment) {
        this.progressFragment = progressFragment;
    }

    @Override
    public void onClick(View v) {
        ((RechargeActivity) progressFragment.getActivity()).finishWithTarget();
    }
}
