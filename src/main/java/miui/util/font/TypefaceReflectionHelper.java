/*
 * Reaches hidden members of android.graphics.Typeface through reflection. Static initializers look
 * up the methods and fields once, make them accessible, and log and store null when a lookup
 * fails. The public methods use them to wrap a native handle in a Typeface, replace the system
 * default and styled defaults, derive a face at an exact weight, and read or write the family name
 * fields. Each public call catches exceptions, and all but getFamilyName log a warning, so callers
 * see failure only as a null result or no effect. Trace sections bracket four of the calls and are
 * closed in finally.
 */
package miui.util.font;

import android.graphics.Typeface;
import android.os.Trace;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TypefaceReflectionHelper {
    private static final String TAG = "TypefaceReflectionHelper";
    /**
     * Created lazily on the first newTypeface call; volatile so that a constructor stored by one
     * thread is fully visible to others.
     */
    private static volatile Constructor<Typeface> sTypefaceConstructor = null;
    private static Method sSetDefault = getDeclaredMethod("setDefault", Typeface.class);
    private static Method sNativeForceSetStaticFinalField = getDeclaredMethod("nativeForceSetStaticFinalField", String.class, Typeface.class);
    private static Method sNativeCreateFromTypefaceWithExactStyle = getDeclaredMethod("nativeCreateFromTypefaceWithExactStyle", Long.TYPE, Integer.TYPE, Boolean.TYPE);
    /**
     * Holds the styled defaults array, which updateDefaultWithStyle replaces as a whole.
     */
    private static Field sDefaultStyles = getTypefaceField("sDefaults");
    /**
     * familyName is null-checked before each use, so the name accessors do nothing when the field
     * is missing.
     */
    private static Field familyName = getTypefaceField("familyName");
    private static Field systemFontFamilyName = getTypefaceField("mSystemFontFamilyName");

private static Method getDeclaredMethod(String name, Class<?>... parameterTypes) {
    try {
        Method method = Typeface.class.getDeclaredMethod(name, parameterTypes);
        // setAccessible is needed because these members are not public; each lookup runs once when
        // the class loads.
        method.setAccessible(true);
        return method;
    } catch (Exception e) {
        Log.w(TAG, "TypefaceReflectionHelper.getDeclaredMethod(" + name + ") failed", e);
        return null;
    }
}

    private static Field getTypefaceField(String name) {
        try {
            Field field = Typeface.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.getTypefaceField(" + name + ") failed", e);
            return null;
        }
    }

    public static Typeface newTypeface(long ni) {
        Trace.traceBegin(2L, "TypefaceReflectionHelper.newTypeface");
        try {
            if (sTypefaceConstructor == null) {
                Constructor<Typeface> constructor = Typeface.class.getDeclaredConstructor(new Class[]{Long.TYPE});
                constructor.setAccessible(true);
                sTypefaceConstructor = constructor;
            }
            // The long argument is the native handle that the constructor wraps; any failure is
            // logged and gives null.
            return sTypefaceConstructor.newInstance(new Object[]{Long.valueOf(ni)});
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.newTypeface failed", e);
            return null;
        } finally {
            Trace.traceEnd(2L);
        }
    }
    public static void setDefault(Typeface typeface) {
        Trace.traceBegin(2L, "TypefaceReflectionHelper.setDefault");
        try {
            // Under the new scheme the face is renamed to sans-serif and the DEFAULT static field
            // is forced to it before setDefault runs, so the field and the internal default refer
            // to the same face.
            if (FontSettings.newHyperFont()) {
                setSystemFontFamilyName(typeface, "sans-serif");
                sNativeForceSetStaticFinalField.invoke(null, new Object[]{"DEFAULT", typeface});
            }
            sSetDefault.invoke(null, new Object[]{typeface});
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.setDefault failed", e);
        } finally {
            Trace.traceEnd(2L);
        }
    }

public static void updateDefaultWithStyle(Typeface[] typefaces) {
    Trace.traceBegin(2L, "TypefaceReflectionHelper.updateDefaultWithStyle");
    try {
        if (FontSettings.newHyperFont()) {
            // Exactly indices 0 to 3 are renamed, and index 1 is the bold face that becomes
            // DEFAULT_BOLD. A shorter array throws, and that failure is only logged.
            for (int i = 0; i <= 3; i++) {
                setSystemFontFamilyName(typefaces[i], "sans-serif");
            }
            sNativeForceSetStaticFinalField.invoke(null, "DEFAULT_BOLD", typefaces[1]);
        }
        // The caller's array reference itself is stored, not a copy.
        sDefaultStyles.set(null, typefaces);
    } catch (Exception e) {
        Log.w(TAG, "TypefaceReflectionHelper.updateDefaultWithStyle failed", e);
    } finally {
        Trace.traceEnd(2L);
    }
}

    public static Typeface createWeightStyle(Typeface baseface, int baseWeight, boolean italic) {
        Trace.traceBegin(2L, "TypefaceReflectionHelper.createWeightStyle");
        try {
            // The native call returns a handle for the base face at the given weight and italic
            // flag, and newTypeface wraps it. A null baseface or any reflective failure is logged
            // and yields null.
            return newTypeface(((Long) sNativeCreateFromTypefaceWithExactStyle.invoke(null, new Object[]{Long.valueOf(baseface.native_instance), Integer.valueOf(baseWeight), Boolean.valueOf(italic)})).longValue());
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.createTypeface failed", e);
            return null;
        } finally {
            Trace.traceEnd(2L);
        }
    }

    public static void setFamilyName(Typeface typeface, String[] fontNames) {
        if (familyName == null) {
            return;
        }
        try {
            familyName.set(typeface, fontNames);
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.setFamilyName failed", e);
        }
    }

    public static String[] getFamilyName(Typeface typeface) {
        if (typeface == null || familyName == null) {
            return null;
        }
        try {
            // Returns null without logging when the typeface or field is null or when the read
            // fails.
            return (String[]) familyName.get(typeface);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setSystemFontFamilyName(Typeface typeface, String fontName) {
        try {
            systemFontFamilyName.set(typeface, fontName);
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.setSystemFontFamilyName failed", e);
        }
    }
}
