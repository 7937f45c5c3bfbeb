package com.miui.launcher.utils;

/**
 * Gives access to {@link android.os.SystemProperties}
 *
 */
public class SystemProperties {

    /**
     * Throws so that neither a subclass nor reflection can create an instance.
     */
    protected SystemProperties() throws InstantiationException {
        throw new InstantiationException("Cannot instantiate utility class");
    }

    /**
     * See {@link android.os.SystemProperties#get(String)}.
     *
     * @param key The key to lookup
     * @return An empty string if the {@code key} isn't found
     */
    public static String get(String key) {
        // Keys longer than 31 characters are rejected before any reflective call is made.
        if (key.length() > 31)
            throw new IllegalArgumentException("key.length > 31");

        try {
            // The platform class is reached by reflection. If it cannot be found, the method falls
            // through and returns an empty string.
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            return ReflectUtils.callStaticMethod(clazz, String.class,
                    "get",
                    new Class[] { String.class }, key);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * See {@link android.os.SystemProperties#get(String, String)}.
     *
     * @param key The key to lookup
     * @param def A default value to return
     * @return The key, if found, defaultValue otherwise
     */
    public static String get(String key, String def) {
        if (key.length() > 45)
            throw new IllegalArgumentException("key.length > 31");

        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            String val = ReflectUtils.callStaticMethod(clazz, String.class,
                    "get", new Class[] { String.class }, key);
            // An empty value is treated the same as a missing key and yields def.
            return val == null || val.length() == 0 ? def : val;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * See {@link android.os.SystemProperties#getInt(String, int)}.
     *
     * @param key The key to lookup
     * @return Parsed value of the system property
     */
    public static int getInt(String key, int def) {
        if (key.length() > 31)
            throw new IllegalArgumentException("key.length > 31");

        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            // def is passed through, so the platform call applies the default itself.
            return ReflectUtils.callStaticMethod(clazz, int.class, "getInt",
                    new Class[] { String.class, int.class }, key, def);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * see {@link android.os.SystemProperties#getBoolean(String, boolean)}.
     *
     * @param key The key to lookup
     * @param def A default value to return if the {@code key} was not found.
     * @return Boolean value of the system property
     */
    public static boolean getBoolean(String key, boolean def) {
        if (key.length() > 31)
            throw new IllegalArgumentException("key.length > 31");
        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            return ReflectUtils.callStaticMethod(clazz, boolean.class,
                    "getBoolean", new Class[] { String.class, boolean.class },
                    key, def);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the class cannot be found. It returns def.
        return def;
    }

    /**
     * Same as getBoolean, but with no key length limit. It catches every Exception, so any
     * reflective failure returns def.
     */
    public static boolean getBooleanWithoutLengthCheck(String key, boolean def) {
        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            return ReflectUtils.callStaticMethod(clazz, boolean.class,
                    "getBoolean", new Class[] { String.class, boolean.class },
                    key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * See {@link android.os.SystemProperties#set(String, String)}.
     *
     * @param key The key to set.
     * @param val The value to set it to.
     */
    public static void set(String key, String val) {
        if (key.length() > 31)
            throw new IllegalArgumentException("key.length > 31");
        // A null val skips the length check and is passed on as is.
        if (val != null && val.length() > 91)
            throw new IllegalArgumentException("val.length > 91");
        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            ReflectUtils.callStaticMethod(clazz, boolean.class, "set",
                    new Class[] { String.class, String.class }, key, val);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Convenience method to calls {@link #set(String, String)}. */
    public static void set(String key, int val) {
        set(key, Integer.toString(val));
    }

    /** Convenience method to calls {@link #set(String, String)}. */
    public static void set(String key, long val) {
        set(key, Long.toString(val));
    }

    /** Convenience method to calls {@link #set(String, String)}. */
    public static void set(String key, boolean val) {
        set(key, Boolean.toString(val));
    }

}
