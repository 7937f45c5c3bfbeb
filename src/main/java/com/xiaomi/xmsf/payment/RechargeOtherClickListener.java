/*
 * Click handler for the warning and start-returning error states; it calls popToBackStack() on the
 * host RechargeActivity.
 */
package com.xiaomi.xmsf.payment;

import android.view.View;

class RechargeOtherClickListener implements View.OnClickListener {
    final RechargeProgressFragment progressFragment;

    RechargeOtherClickListener(RechargeProgressFragment progressFragment) {
        this.progressFragment = progressFragment;
    }

    @Override
    public void onClick(View v) {
        ((RechargeActivity) progressFragment.getActivity()).popToBackStack();
    }
}
