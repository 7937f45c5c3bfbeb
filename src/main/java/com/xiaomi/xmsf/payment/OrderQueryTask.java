/*
 * Queries the server for a recharge order's status and drives the progress screen from the answer.
 * As an ApiRequest it builds the request (the order query URL carrying the recharge id), parses
 * the JSON response into fields and maps each outcome to a RechargeProgressFragment state.
 * parseStatus stores status, fee and balance, which onResult later reads. onPrepare disables the
 * action button and shows a progress dialog that onFinish dismisses. A paid order shows success;
 * an unpaid one restarts a 30-tick wait until the fragment's query count passes its limit; any
 * other status shows the server's error text.
 */
package com.xiaomi.xmsf.payment;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.miui.home.R;
import com.xiaomi.xmsf.payment.data.ApiRequest;
import com.xiaomi.xmsf.payment.data.ApiRequestUrl;
import com.xiaomi.xmsf.payment.data.Connection;
import com.xiaomi.xmsf.payment.data.PaymentUrls;
import com.xiaomi.xmsf.payment.data.RequestParams;
import com.xiaomi.xmsf.payment.session.PaymentInfo;

import org.json.JSONException;
import org.json.JSONObject;

class OrderQueryTask extends ApiRequest {
    /**
     * Filled by parseStatus and read by onResult; a success response that fails the checks below
     * leaves them unchanged.
     */
    private long balance;
    private String chargeStatus;
    private long chargeFee;

    private String rechargeId;
    private String errorDesc;

    private ProgressDialog progressDialog;
    final RechargeProgressFragment progressFragment;

    public OrderQueryTask(RechargeProgressFragment progressFragment, PaymentInfo paymentInfo, String rechargeId) {
        super(progressFragment.getActivity(), paymentInfo);
        this.progressFragment = progressFragment;
        this.rechargeId = rechargeId;
    }

    @Override
    protected Connection.NetworkError parseStatus(JSONObject getjson) {
        String chargeStatus;
        long chargeFee;
        long balance;

        // chargeStatus and chargeFee are mandatory; a missing or mistyped value turns the whole
        // response into a server error.
        try {
            chargeStatus = getjson.getString("chargeStatus");
            chargeFee = getjson.getLong("chargeFee");
        } catch (JSONException e) {
            return Connection.NetworkError.SERVER_ERROR;
        }

        // balance is optional and reads as -1 when absent, which the success branch below rejects.
        balance = getjson.optLong("balance", -1);

        if (TextUtils.equals(chargeStatus, "TRADE_SUCCESS")) {
            if (balance < 0) {
                // To success, balance required
                return Connection.NetworkError.SERVER_ERROR;
            }

            if (chargeFee <= 0) {
                // To success, chargeFee>0 required
                return Connection.NetworkError.SERVER_ERROR;
            }

            this.chargeStatus = chargeStatus;
            this.chargeFee = chargeFee;
            this.balance = balance;
        } else {
            // For any non-success status the balance field is not updated.
            this.chargeStatus = chargeStatus;
            this.chargeFee = chargeFee;

            // A non-positive fee falls back to the fragment's denomination, e.g. chargeFee 0 with
            // denomination 5000 stores 5000.
            if (this.chargeFee <= 0) {
                this.chargeFee = progressFragment.denomination;
            }
        }

        return Connection.NetworkError.OK;
    }

    @Override
    protected Connection.NetworkError parseErrorDesc(JSONObject getjson) {
        // optString yields an empty string when errDesc is absent, and showError then hides the
        // error text.
        errorDesc = getjson.optString("errDesc");
        return Connection.NetworkError.OK;
    }

    @Override
    protected void onPrepare() {
        // Disabled so a second query cannot be started from the button while this one runs.
        progressFragment.actionButton.setEnabled(false);
        progressDialog = new ProgressDialog(progressFragment.getActivity());
        progressDialog.setMessage(progressFragment.getString(R.string.progress_querying));
        progressDialog.show();
    }

    @Override
    protected boolean onFinish() {
        // If the fragment is no longer visible, the dialog is closed, the button is left untouched
        // and false is returned.
        if(!progressFragment.isVisible()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The dialog window is already gone with its activity.
            }
            return false;
        }

        // Re-enables the button that onPrepare disabled.
        progressFragment.actionButton.setEnabled(true);
        progressDialog.dismiss();
        return true;
    }

    @Override
    protected boolean onHttpError(int responseCode) {
        // An HTTP error passes backToInit true, wiring the button to popToBackStack; the network,
        // server and common errors below pass false, wiring it to the activity's back().
        progressFragment.showError(progressFragment.getString(R.string.progress_error_server), true);
        return true;
    }

    @Override
    protected boolean onNetworkError() {
        progressFragment.showError(progressFragment.getString(R.string.progress_error_network), false);
        return true;
    }

    @Override
    protected boolean onServerError() {
        progressFragment.showError(progressFragment.getString(R.string.progress_error_server), false);
        return true;
    }

    @Override
    protected boolean onCommonError() {
        progressFragment.showError(progressFragment.getString(R.string.progress_error_common), false);
        return true;
    }

    @Override
    protected boolean onResult() {
        // The count grows on every result; startPending resets it to 0.
        progressFragment.queryCount++;

        if (TextUtils.equals(chargeStatus, "TRADE_SUCCESS")) {
            progressFragment.showSuccess(chargeFee, balance);
        } else if (TextUtils.equals(chargeStatus, "WAIT_BUYER_PAY")) {
            // With QUERY_MAX_AUTO at 4, waiting results one to four restart the wait; the fifth
            // switches to the warning carrying the order id.
            if (progressFragment.queryCount <= RechargeProgressFragment.QUERY_MAX_AUTO) {
                progressFragment.showSubmitting(chargeFee, progressFragment.getString(R.string.progress_error_waiting));
                // false selects the wait wording for the countdown label instead of the
                // automatic-query wording.
                progressFragment.startCountdown(false, RechargeProgressFragment.QUERY_COUNTDOWN_INTERVAL);
            } else {
                progressFragment.showWarning(chargeFee, rechargeId);
            }
        } else {
            // Any other status shows the server's description, with the button wired to
            // popToBackStack.
            progressFragment.showError(errorDesc, true);
        }

        return true;
    }

    @Override
    protected Connection buildConnection() {
        // The order id is sent as the chargeOrderId parameter of the order query URL.
        ApiRequestUrl connection = new ApiRequestUrl(session, PaymentUrls.QUERY_ORDER_URL);
        new RequestParams(connection)
                .put("chargeOrderId", rechargeId);
        return connection;
    }
}
