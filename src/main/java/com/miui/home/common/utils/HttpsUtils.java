/*
 * Request parameters go into a sorted map, are joined into a query string with URL-encoded values,
 * and are hashed with MD5 to form a signature. doPost separately sends a JSON body and reads the
 * reply as text. Because TreeMap orders its keys, the same parameters always give the same string
 * and signature, whatever order they were added in.
 */
package com.miui.home.common.utils;

import android.os.SystemProperties;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Query strings, their signature and plain HTTPS posts for the launcher's server requests.
 */
public class HttpsUtils {
    private static final String TAG = "HttpsUtils";
    /**
     * Ten seconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT_MS = 10000;

    /** The parameters every request carries: time, region, language and package. */
    public static TreeMap<String, String> getCommonParams(String timestamp) {
        // Callers add their own entries to this sorted map before signing it.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("timestamp", timestamp);
        // Reads the region system property, which falls back to an empty string when unset.
        params.put("r", SystemProperties.get("ro.miui.region", ""));
        params.put("l", Locale.getDefault().getLanguage());
        params.put("pkg", "com.miui.home");
        return params;
    }

    /** The MD5 of the sorted parameters written as a query string. */
    public static String getUrlSign(TreeMap<String, String> params) {
        // For example, {b=2, a=x y} signs the UTF-8 bytes of "a=x+y&b=2".
        return Md5Utils.getMd5(generatorParamString(params).getBytes(StandardCharsets.UTF_8));
    }

    /** The parameters as "k1=v1&k2=v2", values URL-encoded. */
    public static String generatorParamString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A separator goes before every pair but the first, so an empty map yields an empty
            // string.
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Only values are encoded; keys are appended as they are.
            builder.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            // A null value becomes empty, giving "key=".
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Posts the body as JSON and returns the answer, or null when the request fails. */
    public static String doPost(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // A null body sends zero bytes instead of failing.
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The whole reply is buffered in memory through 4 KB reads and decoded as UTF-8.
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.w(TAG, "post failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every exit: success, non-200 status or exception.
                connection.disconnect();
            }
        }
    }
}
