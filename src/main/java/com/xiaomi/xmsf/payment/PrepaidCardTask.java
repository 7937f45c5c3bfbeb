/*
 * Submits a prepaid card charge for a PrepaidFragment and reports the progress or failure back to
 * it. The constructor takes the payment session, market type and verify code from the owning
 * RechargeActivity. buildRequest sends the carrier, both card numbers, the fee and the market type
 * to the prepaid-charge URL. While the request runs, the recharge button is disabled and a
 * non-cancelable progress dialog is shown. parseResult requires a non-empty chargeOrderId, which
 * onSuccess passes to showProgress, and each error hook shows a message through the fragment keyed
 * by the same fee.
 */
package com.xiaomi.xmsf.payment;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.miui.home.R;
import com.xiaomi.xmsf.payment.data.ApiRequest;
import com.xiaomi.xmsf.payment.data.ApiRequestUrl;
import com.xiaomi.xmsf.payment.data.Connection;
import com.xiaomi.xmsf.payment.data.Connection.NetworkError;
import com.xiaomi.xmsf.payment.data.PaymentUrls;
import com.xiaomi.xmsf.payment.data.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

class PrepaidCardTask extends ApiRequest {
	final PrepaidFragment owner;
	private ProgressDialog progressDialog;

	private String carrier;
	private String cardNum1;
	private String cardNum2;
	private long chargeFee;
	private String marketType;
	private String verifyCode;
	private String chargeOrderId;
	private String errorDesc;

	public PrepaidCardTask(PrepaidFragment owner, String carrier,
			long chargeFee, String cardNum1, String cardNum2) {
		// The owner must be attached to a RechargeActivity; otherwise these casts fail.
		super(owner.getActivity(), ((RechargeActivity) owner
				.getActivity()).getPaymentSession());
		this.owner = owner;
		this.carrier = carrier;
		this.chargeFee = chargeFee;
		this.cardNum1 = cardNum1;
		this.cardNum2 = cardNum2;
		marketType = ((RechargeActivity) owner
				.getActivity()).getMarketType();
		verifyCode = ((RechargeActivity) owner
				.getActivity()).getMarketVerify();
	}

	@Override
	protected boolean onErrorCode(int errorCode) {
		// Code 1988 shows the errDesc text captured in parseErrorInfo, 1992 shows the verification
		// message, and any other code shows the generic server message.
		if (mErrorCode == 1988) {
			owner.showError(chargeFee, errorDesc);
		} else if (mErrorCode == 1992) {
			owner.showErrorById(chargeFee, R.string.error_verify_summary);
		} else {
			owner.showErrorById(chargeFee, R.string.progress_error_server);
		}
		return true;
	}

	@Override
	protected NetworkError parseErrorInfo(JSONObject error) {
		// optString yields an empty string when errDesc is absent, so showError may receive empty
		// text.
		errorDesc = error.optString("errDesc");
		return NetworkError.OK;
	}

	@Override
	protected NetworkError parseResult(JSONObject result) {
		NetworkError error;
		try {
			// A missing chargeOrderId throws, and an empty one is rejected below; both become
			// SERVER_ERROR.
			chargeOrderId = result.getString("chargeOrderId");
		} catch (JSONException e) {
			return NetworkError.SERVER_ERROR;
		}
		if (TextUtils.isEmpty(chargeOrderId)) {
			error = NetworkError.SERVER_ERROR;
		} else {
			error = NetworkError.OK;
		}
		return error;
	}

	@Override
	protected void onPreExecute() {
		// The button stays disabled until onPostExecute re-enables it, so the form cannot be
		// submitted a second time while a charge is in flight.
		owner.rechargeButton.setEnabled(false);
		progressDialog = new ProgressDialog(owner.getActivity());
		progressDialog.setMessage(owner
				.getString(R.string.progress_prepaid_creating));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected boolean onPostExecute() {
		// If the fragment is no longer visible, close the dialog but leave its views untouched.
		if (!owner.isVisible()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The dialog window is already gone with its activity.
			}
			return false;
		}
		// Only a visible fragment gets its button back; the hidden case above returns without
		// touching it.
		owner.rechargeButton.setEnabled(true);
		progressDialog.dismiss();
		return true;
	}

	@Override
	protected boolean onNetworkError() {
		owner.showErrorById(chargeFee, R.string.progress_error_network);
		return true;
	}

	@Override
	protected boolean onServerError() {
		owner.showErrorById(chargeFee, R.string.progress_error_server);
		return true;
	}

	@Override
	protected boolean onCommonError() {
		owner.showErrorById(chargeFee, R.string.progress_error_common);
		return true;
	}

	@Override
	protected boolean onSuccess() {
		// parseResult already rejects an empty id; this guard keeps showProgress from ever
		// receiving one.
		if (!TextUtils.isEmpty(chargeOrderId)) {
			owner.showProgress(chargeOrderId, chargeFee);
		}
		return true;
	}

	@Override
	protected Connection buildRequest() {
		ApiRequestUrl url = new ApiRequestUrl(paymentSession,
				PaymentUrls.PREPAID_CHARGE);
		RequestParams params = new RequestParams(url);
		params.addParam("carrier", carrier);
		params.addParam("cardnum1", cardNum1);
		params.addParam("cardnum2", cardNum2);
		// The fee is sent as its decimal string, so 5000 becomes "5000".
		params.addParam("chargeFee", chargeFee + "");
		params.addParam("marketType", marketType);
		// verify is sent only when the activity supplied a non-empty code.
		if (!TextUtils.isEmpty(verifyCode))
			params.addParam("verify", verifyCode);
		return url;
	}
}
