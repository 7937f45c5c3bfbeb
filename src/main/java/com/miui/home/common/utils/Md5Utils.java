/*
 * Returns the MD5 of the bytes as 32 lowercase hex digits. The format pads leading zeros, and any
 * failure yields an empty string.
 */
package com.miui.home.common.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Utils {

    public static String getMd5(byte[] data) {
        String hexStr = "";
        try {
            hexStr = String.format("%1$032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception ignore) {

        }
        return hexStr.toLowerCase();
    }
}
