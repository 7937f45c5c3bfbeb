package miuix.core.util;

import java.io.Closeable;
import java.io.IOException;

/** Stand-in for the miuix core utilities (not served): stream helpers. */
public class IOUtils {
    /** Closes, ignoring null and any IOException. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // closing quietly is the point
            }
        }
    }
}
