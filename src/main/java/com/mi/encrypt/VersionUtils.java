package com.mi.encrypt;

/** Version of this encryption library, sent with each request. */
public class VersionUtils {
    private static final String SDK_VERSION = "2";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
