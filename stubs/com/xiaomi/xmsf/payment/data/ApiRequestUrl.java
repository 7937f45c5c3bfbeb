package com.xiaomi.xmsf.payment.data;

import com.xiaomi.xmsf.payment.session.PaymentInfo;

/** Stand-in for the payment service's API address (not served): a connection to a payment API path for a session. */
public class ApiRequestUrl extends Connection {
    public ApiRequestUrl(PaymentInfo session, String path) {
        super(PaymentUrls.BASE_URL + path);
        if (session != null) {
            addParam("userId", session.getUserId());
        }
    }
}
