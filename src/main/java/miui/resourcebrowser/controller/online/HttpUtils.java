package miui.resourcebrowser.controller.online;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import miui.resourcebrowser.util.ResourceHelper;

/**
 * Request signing and response reading of the resource store.
 */
public class HttpUtils {
    private HttpUtils() {
    }

    /**
     * MD5 (hex) of the method, the parameters sorted by name as name=value joined by '&', the path
     * and the key, each part present only when given.
     */
    public static String sign(String method, Map params, String path, String key) {
        StringBuilder sb = new StringBuilder();
        if (method != null) {
            sb.append(method).append('&');
        }
        if (params != null) {
            boolean first = true;
            for (Object o : new TreeMap(params).entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (!first) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
                first = false;
            }
        }
        if (path != null) {
            sb.append('&').append(path);
        }
        if (key != null) {
            sb.append('&').append(key);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body of the request's response; fails when the store cannot be reached. */
    public static String readResponse(RequestUrl request) throws IOException, HttpStatusException {
        InputStream in = NetworkHelper.openStream(request);
        try {
            return ResourceHelper.readString(in);
        } finally {
            in.close();
        }
    }
}
