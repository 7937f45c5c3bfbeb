/*
 * Runs extra setup when an application is created. It first records the app for typeface handling,
 * then initialises the leak watcher and the application info storage. On debuggable builds it may
 * then load a test hook and a coverage helper by reflection. Failures after the typeface step are
 * caught, so they do not stop the app's creation.
 */
package android.app;

import android.content.pm.ApplicationInfo;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.miui.leakcanary.AppWatcher;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import miui.mqsas.sdk.ApplicationInfoStorage;
import miui.os.Build;
import miui.util.TypefaceUtils;

public class ApplicationImpl extends ApplicationStub {

    /**
     * The typeface record sits outside any try. The watcher and storage share one silent try, so a
     * watcher failure also skips storage init.
     */
    void onCreate(Application app) {
        TypefaceUtils.recordApplication(app);
        try {
            AppWatcher.init(app);
            ApplicationInfoStorage.getInstance().init(app.getApplicationContext());
        } catch (Exception e) {
        }
        loadMiuiHookTest(app);
        initJacoco(app);
    }

    private void loadMiuiHookTest(Application app) {
        try {
            // Runs only on debuggable builds with the hook property set to test. The hook class
            // comes from a fixed dex file if present, otherwise from an installed package named by
            // another property.
            if (Build.IS_DEBUGGABLE && "test".equals(SystemProperties.get("persist.sys.miui_hook_test", ""))) {
                File file = new File("/system_ext/framework/miui_hook_test.dex");
                if (file.exists()) {
                    file.setReadOnly();
                    DexClassLoader dexClassLoader = new DexClassLoader(file.getAbsolutePath(),
                            null, null, app.getClassLoader());
                    Class<?> clz = dexClassLoader.loadClass("android.app.ApplicationHook");
                    Method onCreateCallBack = clz.getDeclaredMethod("onCreateCallBack", Application.class);
                    // onCreateCallBack is static, hence the null receiver.
                    onCreateCallBack.invoke(null, app);
                } else {
                    String pkgName = SystemProperties.get("persist.sys.miui_hook_pkg", "miui.hook.test");
                    ApplicationInfo activeAppInfo = app.getPackageManager().getApplicationInfo(pkgName, 0);
                    List<String> outZipPaths = new ArrayList<String>();
                    List<String> outLibPaths = new ArrayList<String>();
                    // Collects the package's code and native library paths to build a class loader
                    // whose parent is the app's loader.
                    LoadedApk.makePaths(null, true, activeAppInfo, outZipPaths, outLibPaths);
                    ClassLoader classLoader = new PathClassLoader(TextUtils.join(File.pathSeparator, outZipPaths),
                            TextUtils.join(File.pathSeparator, outLibPaths),app.getClassLoader());
                    Class<?> clz = classLoader.loadClass("android.app.ApplicationHook");
                    Method onCreateCallBack = clz.getDeclaredMethod("onCreateCallBack", Application.class);
                    onCreateCallBack.invoke(null, app);
                }
            }
        } catch (Exception e) {
            Log.e("ApplicationImpl", "", e);
        }
    }

    private void initJacoco(Application app) {
        try {
            if (Build.IS_DEBUGGABLE) {
                // A build without this class takes the ClassNotFoundException branch and logs one
                // line without a stack trace.
                Class<?> jacocoUtils = Class.forName("com.miui.jacoco.JacocoUtils");
                Method onCreateCallBack = jacocoUtils.getMethod("init", Application.class);
                onCreateCallBack.invoke(null, app);
            }
        } catch (ClassNotFoundException e) {
            Log.e("Jacoco", "not jacoco rom");
        } catch (Exception e) {
            Log.e("Jacoco", "", e);
        }
    }
}
