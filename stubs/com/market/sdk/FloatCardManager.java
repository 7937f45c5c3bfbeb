package com.market.sdk;

/** Stand-in for the market SDK's float download card (not served): no market service is reachable, so every request fails. */
public class FloatCardManager {
    FloatCardManager() {
    }

    public boolean resumeByFloat(String uri) {
        return false;
    }

    public boolean downloadByFloat(String uri) {
        return false;
    }
}
