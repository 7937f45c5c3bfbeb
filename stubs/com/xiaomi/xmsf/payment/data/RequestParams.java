package com.xiaomi.xmsf.payment.data;

/** Stand-in for the payment service's request parameters (not served): adds parameters to a connection. */
public class RequestParams {
    private final Connection mConnection;

    public RequestParams(Connection connection) {
        mConnection = connection;
    }

    public void addParam(String key, String value) {
        mConnection.addParam(key, value);
    }

    public RequestParams put(String key, String value) {
        mConnection.addParam(key, value);
        return this;
    }
}
