package miui.smartcache;

import android.util.Slog;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class JsonCache extends UxPerformance.BoostLogic {

    private final static String TAG = "JsonCache";
    private final static boolean ENABLE_LOG = UxPerformance.ENABLE_LOG;

    private final static String JSON_PARENT_CLASS = "org.json.JSONArray";
    private final static String JSON_HELPER_CLASS = "org.json.JSONArray$CacheHelper";
    private final static String FIELD_HELPER = "cacheHelper";
    private final static String METHOD_NAME_DO_CACHE = "doCache";
    private final static String METHOD_NAME_GET_CACHED_VALUES = "getCachedValues";
    private static final Object lock = new Object();
    private byte[] cachedMD5 = null;
    private byte[] lastMD5 = null;
    private SoftReference<List<Object>> cachedValues = new SoftReference<>(null);
    private SoftReference<String> lastJson = new SoftReference<>(null);
    private int count = 0;

    /**
     * Caches values only when they belong to the same json string most recently looked up by
     * getCachedValues. That lookup's MD5 then becomes the cache key.
     */
    private void doCache(String json, List<Object> values) {
        synchronized (lock) {
            // Objects.equals compares string content, so an equal string from a different parse
            // still matches. A cleared lastJson only matches a null json.
            if (Objects.equals(this.lastJson.get(), json) && values != null) {
                this.cachedMD5 = this.lastMD5;
                this.cachedValues = new SoftReference<>(values);
                if (ENABLE_LOG)
                    Slog.d(TAG, "do cache success");
            }
        }

    }

    /**
     * Every lookup records the hash and the string, even on a miss, so that a following doCache
     * can store the parse result under this key.
     */
    private List<Object> getCachedValues(String json) {
        if (json == null)
            return null;

        synchronized (lock) {
            // getBytes() uses the platform default charset, and hashing, storing and comparing
            // happen under one lock so they stay consistent with doCache.
            this.lastMD5 = MD5Util.genMD5FromBytes(json.getBytes());
            this.lastJson = new SoftReference<>(json);

            if (this.cachedMD5 == null)
                return null;

            // A match also needs the soft reference to still hold a value. A cleared one counts as
            // a miss.
            if (Arrays.equals(this.lastMD5, this.cachedMD5) && this.cachedValues.get() != null) {
                this.count++;
                if (ENABLE_LOG)
                    Slog.d(TAG, "get cache success count=" + this.count);
                // The same list instance is handed to every hit, so changes a caller makes to it
                // are seen by later hits.
                return this.cachedValues.get();
            }

        }
        return null;
    }

    @Override
    public void doInstanceReplace() {
        if (UxPerformance.ENABLE_DATA_PROCESS) {
            replaceInstance(JSON_PARENT_CLASS, JSON_HELPER_CLASS, FIELD_HELPER, new JsonInvocationHandler());
        }
    }

    private class JsonInvocationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            if (method.getName().equals(METHOD_NAME_DO_CACHE)) {
                // args = json value, List
                doCache((String)args[0], (List<Object>) args[1]);
                return null;
            } else if(method.getName().equals(METHOD_NAME_GET_CACHED_VALUES)) {
                // args = json value
                return getCachedValues((String) args[0]);
            }

            return method.invoke(this, args);
        }

    }
}
