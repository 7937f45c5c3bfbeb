package com.xiaomi.xmsf.payment;

import android.text.TextUtils;
import android.view.View;

import com.miui.home.R;
import com.xiaomi.xmsf.payment.data.ApiRequest;
import com.xiaomi.xmsf.payment.data.ApiRequestUrl;
import com.xiaomi.xmsf.payment.data.Connection;
import com.xiaomi.xmsf.payment.data.PaymentUrls;
import com.xiaomi.xmsf.payment.data.RequestParams;

/** Stand-in for the voucher code recharge (not served): sends the code, which can't reach the server, so the view shows the error. */
class VoucherRechargeListener implements View.OnClickListener {
    private final VoucherView mView;

    VoucherRechargeListener(VoucherView view) {
        mView = view;
    }

    @Override
    public void onClick(View v) {
        final String code = mView.voucherEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        new ApiRequest(mView.activity, mView.activity.getPaymentSession()) {
            @Override
            protected Connection buildRequest() {
                ApiRequestUrl url = new ApiRequestUrl(paymentSession, PaymentUrls.VOUCHER_EXCHANGE);
                new RequestParams(url).addParam("voucherCode", code);
                return url;
            }

            @Override
            protected boolean onNetworkError() {
                mView.showErrorRes(R.string.progress_error_network);
                return true;
            }

            @Override
            protected boolean onServerError() {
                mView.showErrorRes(R.string.progress_error_server);
                return true;
            }

            @Override
            protected boolean onCommonError() {
                mView.showErrorRes(R.string.progress_error_common);
                return true;
            }
        }.execute();
    }
}
