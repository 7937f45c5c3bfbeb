package com.xiaomi.xmsf.payment;

import com.miui.home.R;

/**
 * Stand-in for the payment service's pay-by-amount order (not served): the order must be created
 * on the payment server, which is never reachable, so the page shows the network error and
 * nothing is paid.
 */
class AmountPageFragment extends Order {
    private final DenominationFragment mOwner;
    private final long mFee;

    AmountPageFragment(DenominationFragment owner, long fee, boolean repayment) {
        mOwner = owner;
        mFee = fee;
    }

    @Override
    public void execute() {
        mOwner.showErrorRes(mFee, R.string.progress_error_network);
    }
}
