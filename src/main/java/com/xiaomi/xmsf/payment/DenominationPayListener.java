/*
 * Validates the amount typed into a DenominationFragment when its recharge button is clicked, and
 * either shows an error toast or creates and runs an order.
 */
package com.xiaomi.xmsf.payment;

import android.view.View;
import android.widget.Toast;

import com.miui.home.R;

/**
 * Click listener for recharge button
 */
class DenominationPayListener implements View.OnClickListener {
    final DenominationFragment owner;

    DenominationPayListener(DenominationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        long amount = owner.getAmount();
        // getAmount returns -1 for empty or unparsable text, so that text also fails here; "0.5"
        // becomes 50, below the default minimum of 100.
        if (amount < owner.minAmount || amount > owner.maxAmount) {
            Toast.makeText(owner.getActivity(), R.string.paytool_error_denomination, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Order order = owner.createOrder(amount, false);
            order.execute();
        }
    }
}
