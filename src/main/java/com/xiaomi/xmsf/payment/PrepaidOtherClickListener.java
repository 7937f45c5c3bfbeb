/*
 * Click handler for the form's secondary link that calls popToBackStack() on the host, which must
 * be a RechargeActivity.
 */
package com.xiaomi.xmsf.payment;

import android.view.View;

class PrepaidOtherClickListener implements View.OnClickListener {
    final PrepaidFragment prepaidFragment;

    PrepaidOtherClickListener(PrepaidFragment prepaidFragment) {
        this.prepaidFragment = prepaidFragment;
    }

    @Override
    public void onClick(View v) {
        ((RechargeActivity) prepaidFragment.getActivity()).popToBackStack();
    }
}
