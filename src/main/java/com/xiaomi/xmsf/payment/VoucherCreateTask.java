/*
 * Exchanges one voucher when its list row is clicked, driving the row's button state and showing
 * toasts for the outcome. onPreExecute sets the voucher status to 1 and shows a non-cancelable
 * progress dialog. onPostExecute resets the status to 0, closes the dialog and refreshes the
 * button only while the row is still attached. On success the status becomes 2 and the row is
 * removed: by animation on API level 14 and above, or through the item's callback otherwise. Error
 * code 1994 sets status 3 and shakes the row.
 */
package com.xiaomi.xmsf.payment;

import android.app.ProgressDialog;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.home.R;
import com.xiaomi.xmsf.payment.data.ApiRequest;
import com.xiaomi.xmsf.payment.data.ApiRequestUrl;
import com.xiaomi.xmsf.payment.data.Connection;
import com.xiaomi.xmsf.payment.data.Connection.NetworkError;
import com.xiaomi.xmsf.payment.data.PaymentUrls;
import com.xiaomi.xmsf.payment.data.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

class VoucherCreateTask extends ApiRequest {
	final VoucherListItem listItem;
	private Voucher voucher;
	int mPosition;
	private String marketType;
	private String verifyCode;

	private ProgressDialog progressDialog;
	private String chargeOrderId;
	private long balance;
	private String errorDesc;

	public VoucherCreateTask(VoucherListItem listItem, int position,
			Voucher voucher) {
		super(listItem.activity, listItem.activity.getPaymentSession());
		this.listItem = listItem;
		this.mPosition = position;
		this.voucher = voucher;
		marketType = listItem.activity.getMarketType();
		verifyCode = listItem.activity.getMarketVerify();
	}

	/**
	 * Empty or null text shows nothing, so a missing errDesc produces no toast.
	 */
	private void showToast(String toast) {
		if (!TextUtils.isEmpty(toast)) {
			Toast.makeText(listItem.activity, toast, Toast.LENGTH_SHORT).show();
		}
	}

	private void showToastResource(int resid) {
		showToast(listItem.activity.getString(resid));
	}

	@Override
	protected boolean onErrorCode(int errorCode) {
		// Only code 1994 changes the voucher and row; 1992 and all other codes just show a
		// message.
		if (mErrorCode == 1994) {
			showToast(errorDesc);
			voucher.mStatus = 3;
			listItem.updateButtonState(voucher);
			listItem.shakeView(listItem);
		} else if (mErrorCode == 1992) {
			showToastResource(R.string.error_verify_summary);
		} else {
			showToastResource(R.string.progress_error_server);
		}
		return true;
	}

	@Override
	protected NetworkError parseErrorDesc(JSONObject error) {
		// optString gives an empty string when errDesc is missing, which showToast then skips.
		errorDesc = error.optString("errDesc");
		return NetworkError.OK;
	}

	@Override
	protected NetworkError parseResult(JSONObject result) {
		NetworkError error;
		try {
			// Both chargeOrderId and balance are required; a missing or non-numeric value throws
			// and becomes SERVER_ERROR.
			chargeOrderId = result.getString("chargeOrderId");
			balance = result.getLong("balance");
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
		// Status 1 is set before the refresh, so updateButtonState sees it while the dialog is
		// showing.
		voucher.mStatus = 1;
		listItem.updateButtonState(voucher);
		progressDialog = new ProgressDialog(listItem.activity);
		progressDialog.setMessage(listItem.activity
				.getString(R.string.progress_voucher_creating));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected boolean onPostExecute() {
		voucher.mStatus = 0;
		// isShowing is checked first so a dialog that is no longer showing is left alone.
		if (progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The dialog window is already gone with its activity.
			}
		}
		// If the activity is finishing, or the row has no window token because it is detached from
		// a window, false is returned without touching the button.
		if (listItem.activity.isFinishing()
				|| listItem.getWindowToken() == null) {
			return false;
		}
		listItem.updateButtonState(voucher);
		return true;
	}

	@Override
	protected boolean onNetworkError() {
		showToastResource(R.string.progress_error_network);
		return true;
	}

	@Override
	protected boolean onServerError() {
		showToastResource(R.string.progress_error_server);
		return true;
	}

	@Override
	protected boolean onCommonError() {
		showToastResource(R.string.progress_error_common);
		return true;
	}

	@Override
	protected boolean onSuccess() {
		if (!TextUtils.isEmpty(chargeOrderId)) {
			// formatVoucherValue turns the voucher amount into the text of the success toast.
			String balFormat = PaymentUrls.formatVoucherValue(voucher.amount);
			showToast(listItem.activity.getString(
					R.string.voucher_exchange_success, balFormat));
			voucher.mStatus = 2;
			listItem.updateButtonState(voucher);
			// On API level 14 and above the row is animated away, and the static flag blocks
			// clicks on every row; below that level, the callback, if set, is told the position
			// directly.
			if (Build.VERSION.SDK_INT >= 14) {
				VoucherListItem.animationEnabled = false;
				listItem.removeItem(listItem,
						new VoucherRemovedRunnable(this));
			} else {
				if (listItem.callback != null) {
					listItem.callback.onItemRemoved(mPosition);
				}
			}
		}
		return true;
	}

	@Override
	protected Connection buildRequest() {
		ApiRequestUrl url = new ApiRequestUrl(paymentSession,
				PaymentUrls.VOUCHER_EXCHANGE);
		RequestParams params = new RequestParams(url);
		params.addParam("voucherId", voucher.voucherId);
		params.addParam("marketType", marketType);
		// verify is sent only when the activity supplied a non-empty code, matching the prepaid
		// request.
		if (!TextUtils.isEmpty(verifyCode))
			params.addParam("verify", verifyCode);
		return url;
	}
}
