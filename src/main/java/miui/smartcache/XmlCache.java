package miui.smartcache;

import android.util.Slog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlCache extends UxPerformance.BoostLogic {

    private final static String TAG = "XmlCache";
    private final static boolean ENABLE_LOG = UxPerformance.ENABLE_LOG;

    private final static String XML_PARENT_CLASS = "org.apache.harmony.xml.parsers.DocumentBuilderImpl";
    private final static String XML_HELPER_CLASS = "org.apache.harmony.xml.parsers.DocumentBuilderImpl$CacheHelper";
    private final static String FIELD_HELPER = "cacheHelper";
    private final static String METHOD_NAME_DO_CACHE = "doCache";
    private final static String METHOD_NAME_GET_CACHED_DOCUMENT = "getCachedDocument";
    private static final Object lock = new Object();
    private byte[] cachedMD5 = null;
    private byte[] lastMD5 = null;
    private SoftReference<Document> cachedDocument = new SoftReference<>(null);
    private SoftReference<InputSource> lastInputSource = new SoftReference<>(null);
    private int count = 0;

    /**
     * Stores the document only if this InputSource is the one last hashed by getCachedDocument,
     * and reuses that hash as the key.
     */
    private void doCache(InputSource inputSource, Document document) {

        synchronized (lock) {
            // Comparison falls back to object identity for InputSource unless it defines its own
            // equals.
            if (Objects.equals(this.lastInputSource.get(), inputSource) && document != null) {
                this.cachedMD5 = this.lastMD5;
                this.cachedDocument = new SoftReference<>(document);
                if (ENABLE_LOG)
                    Slog.d(TAG, "do cache success");
            }
        }
    }

    /**
     * Only BufferedInputStream sources are handled, since the stream must be rewound after being
     * hashed for parsing to proceed.
     */
    private Document getCachedDocument(InputSource inputSource) {

        if (inputSource == null
                || !(inputSource.getByteStream() instanceof BufferedInputStream))
            return null;

        synchronized (lock) {
            BufferedInputStream bufferedInputStream = (BufferedInputStream) inputSource.getByteStream();
            // The mark limit is set high enough to cover the whole document so reset() still works
            // after the full read. A larger stream makes reset throw and returns null.
            bufferedInputStream.mark(100000000);
            try {
                // Hashing reads the stream to its end, so reset below must run before the parser
                // reads it.
                this.lastMD5 = MD5Util.getInputStreamMD5(bufferedInputStream);
                this.lastInputSource = new SoftReference<>(inputSource);
                bufferedInputStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
                // On a read or reset failure the caller parses normally, but the stream position
                // may be past the start.
                return null;
            }

            if (this.cachedMD5 == null)
                return null;

            if (Arrays.equals(this.lastMD5, this.cachedMD5) && this.cachedDocument.get() != null) {
                this.count++;
                if (ENABLE_LOG)
                    Slog.d(TAG, "get cache success count=" + this.count);
                // Every hit shares one Document instance, and DOM nodes are mutable, so edits by
                // one caller show up in later hits.
                return this.cachedDocument.get();
            }
        }
        return null;
    }

    @Override
    public void doInstanceReplace() {
        if (UxPerformance.ENABLE_DATA_PROCESS) {
            replaceInstance(XML_PARENT_CLASS, XML_HELPER_CLASS, FIELD_HELPER, new XMLInvocationHandler());
        }
    }


    private class XMLInvocationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // The dispatch mirrors the JSON and bitmap handlers: cache calls are intercepted by
            // method name and everything else is passed through.
            if (method.getName().equals(METHOD_NAME_DO_CACHE)) {
                // args = InputSource, Document
                doCache((InputSource)args[0], (Document)args[1]);
                return null;
            } else if(method.getName().equals(METHOD_NAME_GET_CACHED_DOCUMENT)) {
                return getCachedDocument((InputSource) args[0]);
            }
            return method.invoke(this, args);
        }
    }
}
