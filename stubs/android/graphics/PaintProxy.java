package android.graphics;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

import java.lang.reflect.Field;

/** Stand-in for the OS's reflective access to Paint's hidden typeface fields. */
public final class PaintProxy {
    private static final ClassHolder CLASS = new ClassHolder("android.graphics.Paint");

    public static final HiddenField mTypeface = new HiddenField(Paint.class, "mTypeface");
    public static final HiddenField mNativePaint = new HiddenField(Paint.class, "mNativePaint");
    /** Paint's static native {@code nSetTypeface(long paintPtr, long typefacePtr)}. */
    public static final MethodHolder nSetTypeface =
            new MethodHolder(CLASS, "nSetTypeface", ParameterTypes.of(long.class, long.class));

    private PaintProxy() {
    }

    /** Reads and writes one declared field of a framework class, looked up on first use. */
    public static class HiddenField {
        private final Class<?> mOwner;
        private final String mName;
        private volatile Field mField;

        public HiddenField(Class<?> owner, String name) {
            mOwner = owner;
            mName = name;
        }

        private Field field() {
            if (mField == null) {
                try {
                    Field field = mOwner.getDeclaredField(mName);
                    field.setAccessible(true);
                    mField = field;
                } catch (NoSuchFieldException e) {
                    throw new IllegalStateException(mName + " is not found in " + mOwner.getName(), e);
                }
            }
            return mField;
        }

        public Object get(Object obj) {
            try {
                return field().get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        public void set(Object obj, Object value) {
            try {
                field().set(obj, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
