package com.xiaomi.xmsf.payment;

import android.view.View;

/**
 * A specific click listener used to pop back to the fragment where the recharge process started.
 */
class PopBackClickListener implements View.OnClickListener {
    final DenominationFragment owner;

    PopBackClickListener(DenominationFragment owner) {
        this.owner = owner;
    }

    /**
     * Assumes the owner fragment is attached to a RechargeActivity; otherwise the cast throws.
     */
    @Override
    public void onClick(View v) {
        ((RechargeActivity) owner.getActivity()).popToBackStack();
    }
}
