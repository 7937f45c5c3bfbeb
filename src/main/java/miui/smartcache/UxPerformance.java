package miui.smartcache;

import android.os.SystemProperties;
import android.util.Slog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class UxPerformance {
    private static final String TAG = "UxPerformance";
    // MD5 of the package name the caches are enabled for
    private static final byte[] TARGET_PKG =
            {(byte)-63, (byte)-104, (byte)-57, (byte)21, (byte)-39, (byte)-101, (byte)-94, (byte)80, (byte)-43, (byte)-93, (byte)53, (byte)116, (byte)52, (byte)8, (byte)-10, (byte)79};
    protected static boolean ENABLE_LOG = false;
    protected static boolean ENABLE = false;
    protected static boolean ENABLE_DATA_PROCESS = false;
    protected static boolean ENABLE_BITMAP = false;

    private static class Inner {
        private static final UxPerformance instance = new UxPerformance();
    }

    private UxPerformance() {}

    public static UxPerformance getInstance() {
        return Inner.instance;
    }

    /**
     * Caches are installed only when the MD5 of the launching package matches TARGET_PKG and the
     * enable property is true. The sub-flags are read only after both checks pass.
     */
    public void onAppColdLaunch(String packageName) {
        if (packageName == null) {
            return;
        }

        byte[] bytes = packageName.getBytes();
        byte[] bytes2 = MD5Util.genMD5FromBytes(bytes);

        if (!Arrays.equals(bytes2, TARGET_PKG)) {
            return;
        }

        ENABLE = Boolean.parseBoolean(SystemProperties.get("persist.sys.smartcache.enable", "false"));
        if (!ENABLE)
            return;

        ENABLE_LOG = Boolean.parseBoolean(SystemProperties.get("persist.sys.smartcache.log.enable", "false"));
        // Data and bitmap caching default to on once the main switch is enabled.
        ENABLE_DATA_PROCESS = Boolean.parseBoolean(SystemProperties.get("persist.sys.smartcache.data.enable", "true"));
        ENABLE_BITMAP = Boolean.parseBoolean(SystemProperties.get("persist.sys.smartcache.bitmap.enable", "true"));

        // Each logic installs its proxies only if its own flag allows it, so these flags must be
        // set before this loop.
        for (BoostLogic v: new BoostLogic[]{new XmlCache(), new JsonCache(), new BitmapCache()}) {
            v.doInstanceReplace();
        }
    }

    protected static class BoostLogic {
        public void doInstanceReplace() {

        }

        /**
         * Builds a dynamic proxy of the helper interface and writes it into a static field of the
         * parent class. The field is set with a null target, so it must be static.
         */
        protected void replaceInstance(String parentClazz, String helperClazz, String filed, InvocationHandler handler) {
            try {
                Class parentClass = Class.forName(parentClazz);
                Class helperClass = Class.forName(helperClazz);
                Object jsonProxied = Proxy.newProxyInstance (helperClass.getClassLoader(), new Class[] { helperClass }, handler);
                Field field = parentClass.getDeclaredField(filed);
                field.setAccessible(true);
                field.set(null, jsonProxied);
            } catch (Exception e) {
                // Any reflection failure, such as a missing class or field, only logs and leaves
                // that cache uninstalled.
                Slog.d(TAG, "replaceInstance error");
            }
        }
    }

}
