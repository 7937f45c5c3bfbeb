package com.xiaomi.xmsf.payment;

import com.miui.home.R;

/** Stand-in for the payment service's Alipay page (not served): a denomination page whose orders go through the payment server. */
public class AlipayFragment extends DenominationFragment {
    @Override
    protected Order createOrder(long amount, boolean immediate) {
        return new AmountPageFragment(this, amount, immediate);
    }

    @Override
    protected String getPayTypeName() {
        return getString(R.string.paytool_alipay);
    }
}
