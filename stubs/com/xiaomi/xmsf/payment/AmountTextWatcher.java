package com.xiaomi.xmsf.payment;

import android.text.Editable;
import android.text.TextWatcher;

/** Stand-in for the payment page's amount watcher (not served): a typed amount that differs from the chosen cell clears the grid choice. */
class AmountTextWatcher implements TextWatcher {
    private final DenominationFragment mOwner;

    AmountTextWatcher(DenominationFragment owner) {
        mOwner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Long selected = mOwner.denominationGrid.getSelected();
        if (selected == null || selected != mOwner.parseAmount(s.toString())) {
            mOwner.denominationGrid.clearSelection();
        }
    }
}
