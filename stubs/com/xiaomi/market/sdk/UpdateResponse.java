package com.xiaomi.market.sdk;

/** Stand-in for the market update SDK's update description (not served). */
public class UpdateResponse {
    public String updateLog;
    public int versionCode;
}
