package com.xiaomi.xmsf.payment;

import android.view.View;

import com.miui.home.R;
import com.xiaomi.xmsf.payment.data.ApiRequest;
import com.xiaomi.xmsf.payment.data.ApiRequestUrl;
import com.xiaomi.xmsf.payment.data.Connection;
import com.xiaomi.xmsf.payment.data.PaymentUrls;
import com.xiaomi.xmsf.payment.data.RequestParams;
import com.xiaomi.xmsf.payment.model.PaymentInfo;
import com.xiaomi.xmsf.payment.model.PaymentInfo2;

/** Stand-in for the payment screen's order query (not served): the payment server can't be reached, so the screen shows the error and the retry button. */
class QueryOrderTask extends ApiRequest {
    private final PaymentView mView;
    private final PaymentInfo2 mOrder;

    QueryOrderTask(PaymentView view, PaymentInfo session, PaymentInfo2 order) {
        super(view.mActivity, session);
        mView = view;
        mOrder = order;
    }

    @Override
    protected void onPreExecute() {
        mView.errorInfo.setVisibility(View.GONE);
        mView.orderInfo.setVisibility(View.GONE);
        mView.progressInfo.setVisibility(View.VISIBLE);
        mView.progressText.setText(R.string.progress_querying);
    }

    @Override
    protected boolean onNetworkError() {
        return showError(mView, R.string.error_network_summary);
    }

    @Override
    protected boolean onServerError() {
        return showError(mView, R.string.error_server_summary);
    }

    @Override
    protected boolean onCommonError() {
        return showError(mView, R.string.error_common_summary);
    }

    /** Shows an error on the payment screen with retry, and no pay button. */
    static boolean showError(PaymentView view, int summaryId) {
        view.progressInfo.setVisibility(View.GONE);
        view.errorInfo.setVisibility(View.VISIBLE);
        view.errorIcon.setImageResource(R.drawable.ic_error);
        view.errorTitle.setText(R.string.progress_error_title);
        view.errorSummary.setText(summaryId);
        view.payButton.setVisibility(View.GONE);
        view.retryButton.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected Connection buildRequest() {
        ApiRequestUrl url = new ApiRequestUrl(paymentSession, PaymentUrls.QUERY_ORDER_URL);
        if (mOrder != null) {
            new RequestParams(url).addParam("orderId", mOrder.getOrderId());
        }
        return url;
    }
}
