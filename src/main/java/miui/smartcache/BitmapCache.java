package miui.smartcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemProperties;
import android.util.Slog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;

public class BitmapCache extends UxPerformance.BoostLogic {

    private final String TAG = "BitmapCache";
    private final boolean ENABLE_LOG = UxPerformance.ENABLE_LOG;

    private final static String BITMAP_FACTORY_PARENT_CLASS = "android.graphics.BitmapFactory";
    private final static String BITMAP_FACTORY_HELPER_CLASS = "android.graphics.BitmapFactory$CacheHelper";
    private final static String BITMAP_HELPER_CLASS = "android.graphics.Bitmap$CacheHelper";
    private final static String BITMAP_PARENT_CLASS = "android.graphics.Bitmap";
    private final static String FIELD_HELPER = "cacheHelper";
    private final static String METHOD_NAME_DO_CACHE = "doCache";
    private final static String METHOD_NAME_GET_CACHED_BITMAP = "getCachedBitmap";
    // Out of every BOTTOM cache hits, only the first TOP are served from the cache
    private final static int BOTTOM = Integer.parseInt(
            SystemProperties.get("persist.sys.smartcache.bottom", "15"));
    private final static int TOP = Integer.parseInt(
            SystemProperties.get("persist.sys.smartcache.top", "8"));
    private byte[] cachedMD5 = null;
    private SoftReference<Bitmap> cachedBitmap = new SoftReference<>(null);
    private int count = 0;
    private final Object lock = new Object();
    private final BitmapInvocationHandler handler = new BitmapInvocationHandler();

    /**
     * Only a quality-100 compress into a ByteArrayOutputStream is cached, because the encoded
     * bytes must be readable afterwards to key the entry by their MD5.
     */
    private void doCache(int quality, OutputStream outputStream, Bitmap bitmap) {

        if (quality != 100 || outputStream == null || bitmap == null)
            return;

        if (!(outputStream instanceof ByteArrayOutputStream))
            return;

        // The whole stream content is hashed, so anything already written to the stream before
        // this compress becomes part of the key.
        byte[] bytes = ((ByteArrayOutputStream) outputStream).toByteArray();
        synchronized (lock) {
            this.cachedMD5 = MD5Util.genMD5FromBytes(bytes);
            // The cache keeps its own mutable copy, so later changes the caller makes to the
            // original bitmap do not alter the cached pixels. The soft reference lets the GC drop
            // the copy under memory pressure.
            this.cachedBitmap = new SoftReference<>(bitmap.copy(bitmap.getConfig(), true));
            if (ENABLE_LOG)
                Slog.d(TAG, "do cache success");
        }
    }

    /**
     * Returns a cached bitmap only for a full-array, mutable, ARGB_8888, unscaled decode whose
     * bytes hash to the last cached compress. A null result makes the caller decode normally.
     */
    private Bitmap getCachedBitmap (byte[] encoded, int offset, int length, BitmapFactory.Options options) {

        if (encoded == null
                || offset != 0
                || length != encoded.length
                || options == null
                || options.inSampleSize != 1
                || !options.inMutable
                || options.inPreferredConfig != Bitmap.Config.ARGB_8888
                || options.inJustDecodeBounds)
            return null;

        synchronized (lock) {
            // Nothing to serve until doCache has run, or after the GC has cleared the soft reference.
            if (cachedMD5 == null || this.cachedBitmap.get() == null)
                return null;

            byte[] md5 = MD5Util.genMD5FromBytes(encoded);
            if (Arrays.equals(md5, this.cachedMD5)) {
                // The count grows only on hash matches, so misses do not shift the serving pattern.
                this.count++;
                // With the defaults BOTTOM=15 and TOP=8, hits 1-7 are served, hits 8-14 are not, and
                // hits 15-22 are served again, so 8 of every 15 hits are served. BOTTOM must not be 0.
                if (this.count % BOTTOM < TOP) {
                    if (ENABLE_LOG)
                        Slog.d(TAG, "get cache success count=" + this.count);
                    // Each served hit gets its own mutable copy of the cached instance.
                    Bitmap cached = cachedBitmap.get();
                    return cached == null ? null : cached.copy(cached.getConfig(), true);
                }
            }
        }

        return null;
    }

    @Override
    public void doInstanceReplace() {
        // Both helpers share one handler so the compress side and the decode side see the same
        // cached entry.
        if (UxPerformance.ENABLE_BITMAP) {
            replaceInstance(BITMAP_FACTORY_PARENT_CLASS, BITMAP_FACTORY_HELPER_CLASS, FIELD_HELPER,
                    handler);
            replaceInstance(BITMAP_PARENT_CLASS, BITMAP_HELPER_CLASS, FIELD_HELPER, handler);
        }
    }

    /**
     * Proxies the platform CacheHelper interfaces. It dispatches by method name and passes any
     * other call through.
     */
    private class BitmapInvocationHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals(METHOD_NAME_DO_CACHE)) {
                // args = quality, outputStream, bitmap
                doCache((int)args[0], (OutputStream)args[1], (Bitmap)args[2]);
                return null;
            } else if(method.getName().equals(METHOD_NAME_GET_CACHED_BITMAP)) {
                // args = byte[], offset, length, BitmapFactory.Options
                return getCachedBitmap((byte[])args[0], (int)args[1], (int)args[2],
                        (BitmapFactory.Options)args[3]);
            }

            return method.invoke(this, args);
        }
    }
}
