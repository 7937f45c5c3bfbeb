package com.xiaomi.market.sdk;

/** Stand-in for the market update SDK's result listener (not served): status 0 means an update is available. */
public interface XiaomiUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
