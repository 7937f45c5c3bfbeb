package com.xiaomi.xmsf.payment.model;

/** Stand-in for the payment service's order info (not served): the order that a payment screen queries. */
public class PaymentInfo2 {
    private final String mOrderId;

    public PaymentInfo2(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
