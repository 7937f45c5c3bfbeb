/*
 * Gives DenominationFragment the order object built for a fee and repayment flag, plus the
 * localized Tenpay name.
 */
package com.xiaomi.xmsf.payment;

import com.miui.home.R;

public class TenpayFragment extends DenominationFragment {

	@Override
	protected Order createOrder(long fee, boolean repayment) {
		return new AmountPageFragment(this, fee, repayment);
	}

	@Override
	protected String getPayTypeName() {
		return getString(R.string.paytool_tenpay);
	}
}
