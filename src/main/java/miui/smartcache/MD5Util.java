package miui.smartcache;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * One shared digest instance. Both methods are synchronized because reset, update and digest
     * must not interleave across threads.
     */
    private static MessageDigest messagedigest = null;

    static {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * reset() first drops any state left over from an earlier call.
     */
    public static synchronized byte[] genMD5FromBytes(byte[] bytes) {
        messagedigest.reset();
        messagedigest.update(bytes);
        return messagedigest.digest();
    }

    public static synchronized byte[] getInputStreamMD5(InputStream inputStream) throws IOException {
        // Reads 16 KiB at a time until end of stream, consuming the stream fully.
        byte[] buffer = new byte[1024 * 16];
        int len;
        messagedigest.reset();
        while ((len = inputStream.read(buffer))!= -1) {
            messagedigest.update(buffer, 0, len);
        }
        return messagedigest.digest();
    }
}
