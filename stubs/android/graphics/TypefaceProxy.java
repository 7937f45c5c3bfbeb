package android.graphics;

import java.util.Map;
import java.util.WeakHashMap;

/** Stand-in for the OS's reflective access to Typeface's style and font family names. */
public final class TypefaceProxy {
    public static final PaintProxy.HiddenField mStyle = new PaintProxy.HiddenField(Typeface.class, "mStyle");
    /**
     * The family names given to a typeface. The framework's Typeface has no such field, so the
     * names are kept beside each typeface for as long as it lives.
     */
    public static final PaintProxy.HiddenField familyName = new PaintProxy.HiddenField(Typeface.class, "familyName") {
        private final Map<Object, Object> mNames = new WeakHashMap<>();

        @Override
        public Object get(Object obj) {
            synchronized (mNames) {
                return mNames.get(obj);
            }
        }

        @Override
        public void set(Object obj, Object value) {
            synchronized (mNames) {
                mNames.put(obj, value);
            }
        }
    };

    private TypefaceProxy() {
    }
}
