package com.xiaomi.xmsf.payment;

import android.view.View;

import com.miui.home.R;
import com.xiaomi.xmsf.payment.data.ApiRequest;
import com.xiaomi.xmsf.payment.data.ApiRequestUrl;
import com.xiaomi.xmsf.payment.data.Connection;
import com.xiaomi.xmsf.payment.data.PaymentUrls;

/** Stand-in for the voucher list request (not served): the payment server can't be reached, so the view shows the network error. */
class LoadVouchersTask extends ApiRequest {
    private final VoucherExchangeView mView;

    LoadVouchersTask(VoucherExchangeView view) {
        super(view.activity, view.activity.getPaymentSession());
        mView = view;
    }

    @Override
    protected void onPreExecute() {
        mView.mProgressBar.setVisibility(View.VISIBLE);
        mView.errorText.setVisibility(View.GONE);
    }

    @Override
    protected boolean onPostExecute() {
        mView.mProgressBar.setVisibility(View.GONE);
        return true;
    }

    @Override
    protected boolean onNetworkError() {
        return showError(R.string.error_network_summary);
    }

    @Override
    protected boolean onServerError() {
        return showError(R.string.error_server_summary);
    }

    @Override
    protected boolean onCommonError() {
        return showError(R.string.error_common_summary);
    }

    private boolean showError(int resId) {
        mView.errorText.setText(resId);
        mView.errorText.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected Connection buildRequest() {
        return new ApiRequestUrl(paymentSession, PaymentUrls.VOUCHER_LIST);
    }
}
