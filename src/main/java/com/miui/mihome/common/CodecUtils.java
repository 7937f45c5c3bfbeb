package com.miui.mihome.common;

import android.util.Base64;

/**
 * Encodes report payloads for the network code.
 */
public class CodecUtils {
    private CodecUtils() {
    }

    /** Base64 of the bytes, without line breaks. */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
