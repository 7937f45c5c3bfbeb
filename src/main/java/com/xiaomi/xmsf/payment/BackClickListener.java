/*
 * Click handler that calls back() on the progress fragment's host activity, which must be a
 * RechargeActivity or the cast throws.
 */
package com.xiaomi.xmsf.payment;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final RechargeProgressFragment progressFragment;

    BackClickListener(RechargeProgressFragment progressFragment) {
        this.progressFragment = progressFragment;
    }

    @Override
    public void onClick(View v) {
        ((RechargeActivity) progressFragment.getActivity()).back();
    }
}
