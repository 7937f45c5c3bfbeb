package android.inputmethodservice;

import android.content.Context;
import android.content.pm.PackageManager;

import dalvik.system.BaseDexClassLoader;

/** Stand-in for the OS input method module loader: finds a module's apk and adds its code to a class loader. */
class InputMethodModuleManager {

    /** The installed apk of {@code packageName}, or null when it isn't installed. */
    static String getApkPath(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Adds the code of {@code apkPath} to {@code classLoader}. */
    static void loadDex(ClassLoader classLoader, String apkPath) {
        if (apkPath == null || !(classLoader instanceof BaseDexClassLoader)) {
            throw new IllegalArgumentException("cannot load " + apkPath + " into " + classLoader);
        }
        ((BaseDexClassLoader) classLoader).addDexPath(apkPath);
    }
}
