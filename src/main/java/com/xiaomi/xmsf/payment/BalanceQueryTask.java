/*
 * Fetches the account balance, voucher count and list of payment markets for a ChargeFragment and
 * draws the outcome into that fragment's views. It fills in ApiRequest's hooks: onPreExecute hides
 * old results and shows the spinner, buildRequest targets the balance-query URL, parseResult
 * writes balance, voucherCount and paymentItems, and the remaining hooks set either an error text
 * or the visible balance, buttons and adapter items. The task keeps no result state of its own;
 * everything is read from and written to the fragment's fields.
 */
package com.xiaomi.xmsf.payment;

import android.text.TextUtils;
import android.view.View;

import com.miui.home.R;
import com.xiaomi.xmsf.payment.session.PaymentInfo;
import com.xiaomi.xmsf.payment.data.ApiRequest;
import com.xiaomi.xmsf.payment.data.ApiRequestUrl;
import com.xiaomi.xmsf.payment.data.Connection;
import com.xiaomi.xmsf.payment.data.Connection.NetworkError;
import com.xiaomi.xmsf.payment.data.PaymentUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BalanceQueryTask extends ApiRequest {
	/**
	 * Every hook writes straight into this fragment's views and fields, so those views must exist
	 * before the task runs.
	 */
	final ChargeFragment fragment;

	public BalanceQueryTask(ChargeFragment fragment, PaymentInfo paymentInfo) {
		super(fragment.getActivity(), paymentInfo);
		this.fragment = fragment;
	}

	@Override
	protected boolean onErrorCode(int errorCode) {
		// Error code 1992 gets the verification message; every other code falls back to the
		// generic server message.
		if (errorCode == 1992) {
			fragment.errorView.setText(R.string.error_verify_summary);
		} else {
			fragment.errorView.setText(R.string.error_server_summary);
		}
		return false;
	}

	@Override
	protected NetworkError parseResult(JSONObject result) {
		// A fresh list is assigned before parsing starts, so if an entry fails partway through,
		// the entries parsed before it remain in paymentItems.
		fragment.paymentItems = new ArrayList<PaymentItem>();
		try {
			// balance and markets are required, because getLong and getJSONArray throw and that
			// becomes SERVER_ERROR, while voucher defaults to 0 when absent.
			fragment.balance = result.getLong("balance");
			fragment.voucherCount = result.optInt("voucher", 0);
			JSONArray payments = result.getJSONArray("markets");
			for (int i = 0; i < payments.length(); i++) {
				PaymentItem paymentItem = new PaymentItem();
				JSONObject payment = payments.getJSONObject(i);
				paymentItem.mLabel = payment.getString("name");
				paymentItem.subtitle = payment.getString("id");
				paymentItem.payId = payment.getString("id");
				// One entry with an empty name or id fails the whole response.
				if (TextUtils.isEmpty(paymentItem.mLabel)
						|| TextUtils.isEmpty(paymentItem.subtitle)) {
					return NetworkError.SERVER_ERROR;
				} else {
					fragment.paymentItems.add(paymentItem);
				}
			}
		} catch (JSONException e) {
			return NetworkError.SERVER_ERROR;
		}
		return NetworkError.OK;
	}

	@Override
	protected void onPreExecute() {
		// Clears mHasResult and hides every result view, so nothing from an earlier query stays on
		// screen while this one runs.
		fragment.mHasResult = false;
		fragment.mProgressBar.setVisibility(View.VISIBLE);
		fragment.errorView.setVisibility(View.GONE);
		fragment.balanceView.setVisibility(View.GONE);
		fragment.rechargeButton.setVisibility(View.GONE);
		fragment.voucherButton.setVisibility(View.GONE);
	}

	@Override
	protected boolean onPostExecute() {
		// A hidden fragment gets false back before any of its views are touched.
		if (!fragment.isVisible()) {
			return false;
		}
		fragment.mProgressBar.setVisibility(View.GONE);
		// The error view is shown here for every outcome that reaches this point; the error hooks
		// below only set its text.
		fragment.errorView.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	protected boolean onNetworkError() {
		fragment.errorView.setText(R.string.error_network_summary);
		return true;
	}

	@Override
	protected boolean onServerError() {
		fragment.errorView.setText(R.string.error_server_summary);
		return true;
	}

	@Override
	protected boolean onAuthError() {
		fragment.errorView.setText(R.string.error_auth_summary);
		return true;
	}

	@Override
	protected boolean onCommonError() {
		fragment.errorView.setText(R.string.error_common_summary);
		return true;
	}

	@Override
	protected boolean onSuccess() {
		fragment.mHasResult = true;
		fragment.rechargeButton.setVisibility(View.VISIBLE);
		fragment.balanceView.setVisibility(View.VISIBLE);
		// formatBalance turns the raw long balance into the text placed in the balance string
		// resource.
		String balFormat = PaymentUrls.formatBalance(fragment.balance);
		fragment.balanceView.setText(fragment.getActivity().getString(R.string.balance, balFormat));

		fragment.voucherButton.setText(fragment.getString(R.string.btn_voucher, fragment.voucherCount));
		// The voucher button appears only when there is at least one voucher; for example, a
		// voucherCount of 0 keeps it hidden, although its label is still set.
		fragment.voucherButton.setVisibility(fragment.voucherCount > 0 ? View.VISIBLE : View.GONE);
		if (fragment.paymentItems != null) {
			fragment.paymentAdapter.setItems(fragment.paymentItems);
		}
		return true;
	}

	@Override
	protected Connection buildRequest() {
		ApiRequestUrl url = new ApiRequestUrl(paymentSession,
				PaymentUrls.BALANCE_QUERY);
		// Only this query sets setUseCache(true); the prepaid and voucher requests leave it unset.
		url.setUseCache(true);
		return url;
	}
}
