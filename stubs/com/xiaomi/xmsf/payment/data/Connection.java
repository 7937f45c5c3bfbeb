package com.xiaomi.xmsf.payment.data;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the payment service's connection (not served): no payment server is reachable, so every request fails as a network error. */
public class Connection {
    /** The outcome of a request or of parsing its answer. */
    public enum NetworkError {
        OK,
        NETWORK_ERROR,
        SERVER_ERROR,
        AUTH_ERROR,
        COMMON_ERROR
    }

    protected final String mUrl;
    protected final Map<String, String> mParams = new LinkedHashMap<>();
    protected boolean mUseCache;

    public Connection(String url) {
        mUrl = url;
    }

    public void setUseCache(boolean useCache) {
        mUseCache = useCache;
    }

    void addParam(String key, String value) {
        mParams.put(key, value);
    }

    /** Sends the request: the server can't be reached. */
    public NetworkError request() {
        return NetworkError.NETWORK_ERROR;
    }
}
