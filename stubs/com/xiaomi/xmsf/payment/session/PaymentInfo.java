package com.xiaomi.xmsf.payment.session;

/** Stand-in for the payment service's session (not served): the signed-in user that requests go out for. */
public class PaymentInfo {
    protected String mUserId;
    protected String mServiceToken;

    public PaymentInfo(String userId, String serviceToken) {
        mUserId = userId;
        mServiceToken = serviceToken;
    }


    public String getUserId() {
        return mUserId;
    }
}
