package com.xiaomi.xmsf.payment;

import android.view.View;

import com.miui.home.R;
import com.xiaomi.xmsf.payment.data.ApiRequest;
import com.xiaomi.xmsf.payment.data.ApiRequestUrl;
import com.xiaomi.xmsf.payment.data.Connection;
import com.xiaomi.xmsf.payment.data.PaymentUrls;

/** Stand-in for the payment screen's pay button (not served): sends the payment, which can't reach the server, so the screen shows the error and nothing is paid. */
class PaymentPayListener implements View.OnClickListener {
    private final PaymentView mView;

    PaymentPayListener(PaymentView view) {
        mView = view;
    }

    @Override
    public void onClick(View v) {
        new ApiRequest(mView.mActivity, mView.paymentSession) {
            @Override
            protected Connection buildRequest() {
                return new ApiRequestUrl(paymentSession, PaymentUrls.ORDER_PAY);
            }

            @Override
            protected boolean onNetworkError() {
                return QueryOrderTask.showError(mView, R.string.error_network_summary);
            }

            @Override
            protected boolean onServerError() {
                return QueryOrderTask.showError(mView, R.string.error_server_summary);
            }

            @Override
            protected boolean onCommonError() {
                return QueryOrderTask.showError(mView, R.string.error_common_summary);
            }
        }.execute();
    }
}
