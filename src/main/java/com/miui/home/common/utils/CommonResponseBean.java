/*
 * Gson maps a JSON response with a "head" object and a "data" field onto this class; each
 * @SerializedName gives the JSON key, and data stays an unparsed string.
 */
package com.miui.home.common.utils;

import com.google.gson.annotations.SerializedName;

public class CommonResponseBean {
    @SerializedName("head")
    public Header header;
    @SerializedName("data")
    public String data;

    public static class Header {
        @SerializedName("code")
        public int resultCode;
        @SerializedName("status")
        public int status;
        @SerializedName("msg")
        public String message;
        @SerializedName("server")
        public String serverName;
        @SerializedName("version")
        public String apiVersion;
        @SerializedName("time")
        public long time;
    }
}
