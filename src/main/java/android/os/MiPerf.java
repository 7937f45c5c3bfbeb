/*
 * Wraps a native performance library: the static block loads miperf_jni, and each public wrapper
 * calls into it only when the library loaded and persist.miui.miperf.enable is true, otherwise
 * returning 0 or an empty map. Scene boosts accept four scene numbers, derive a boost mode and
 * activity name from the number, and pass them to nativePerfAcqXml.
 */
package android.os;

import android.util.Slog;

import java.util.ArrayList;
import java.util.HashMap;

/** @hide */
public class MiPerf {
    private static final String TAG = "MiPerf";
    private static boolean isLoadMiPerfJni = false;
    /**
     * Re-read on every isEnableMiperf call, so a property change takes effect without a restart.
     */
    private static boolean isMiperfEnableProp = false;

    private static final int FILEEXPLOR_SCENE_COPY_START = 1;
    private static final int FILEEXPLOR_SCENE_COPY_END = 51;
    private static final int FILEEXPLOR_SCENE_UNZIP_START = 2;
    private static final int FILEEXPLOR_SCENE_UNZIP_END = 52;
    /**
     * Only these scene numbers pass checkPackageHaveSceneBoost; any other scene returns 0 without
     * a native call.
     */
    private static final ArrayList<Integer> listOfScene = new ArrayList<Integer>();

    static {
        listOfScene.add(FILEEXPLOR_SCENE_COPY_START);
        listOfScene.add(FILEEXPLOR_SCENE_COPY_END);
        listOfScene.add(FILEEXPLOR_SCENE_UNZIP_START);
        listOfScene.add(FILEEXPLOR_SCENE_UNZIP_END);

        try {
            // A load failure is logged rather than thrown, so the class still initializes and the
            // wrappers skip every native call.
            System.loadLibrary("miperf_jni");
            isLoadMiPerfJni = true;
            Slog.d(TAG, "load libmiperf_jni.so successed!");
        } catch (UnsatisfiedLinkError e) {
            Slog.e(TAG, "load libmiperf_jni.so failed!", e);
        }
    }

    private MiPerf() {
    }

    public static native int nativeUpdateConfig();

    public static native int nativePerfAcqXml(int pid, String activityName, String packageName, String boostMode);

    public static native HashMap<String,String> nativeGetThermalMap();

    public static native HashMap<String, HashMap<String, String>> nativeGetXmlHashMap();

    public static void receiveCloud(String config) {
        // The config text is only logged; nativeUpdateConfig takes no argument.
        Slog.d("cloudconfig received:", config);
        if (isEnableMiperf()) {
            nativeUpdateConfig();
        }
    }

    private static boolean isEnableMiperf() {
        isMiperfEnableProp = SystemProperties.getBoolean("persist.miui.miperf.enable", false);
        if (isLoadMiPerfJni && isMiperfEnableProp) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean checkPackageHaveSceneBoost(int scene) {
        return listOfScene.contains(scene);
    }

    private static String getSceneBoostMode(int scene) {
        String boostMode = "PERFLOCK_ACQUIRE";
        // Scenes above 50 release: 51 and 52 give PERFLOCK_RELEASE, while 1 and 2 give
        // PERFLOCK_ACQUIRE.
        if (scene > 50) {
            boostMode = "PERFLOCK_RELEASE";
        }
        return boostMode;
    }

    private static String getSceneActivity(int scene) {
        String activityName = "Common";
        // Only start scenes have names; the end scenes 51 and 52 fall to "Common".
        switch (scene) {
            case FILEEXPLOR_SCENE_COPY_START:
                activityName = "fileexplor.copyactivity";
                break;
            case FILEEXPLOR_SCENE_UNZIP_START:
                activityName = "fileexplor.unzipactivity";
                break;
            default:
                break;
        }
        return activityName;
    }

    public static HashMap<String, HashMap<String, String>> miPerfGetXmlMap() {
        HashMap<String, HashMap<String, String>> xmlMap = new HashMap<String, HashMap<String, String>>();
        if (isEnableMiperf()) {
            // The native result replaces the empty map that is returned when disabled.
            xmlMap = nativeGetXmlHashMap();
        }
        return xmlMap;
    }

    public static HashMap<String, String> getThermalMap() {
        HashMap<String, String> thermalMap = new HashMap<String, String>();
        if (isEnableMiperf()) {
            thermalMap = nativeGetThermalMap();
        }
        return thermalMap;
    }

    public static int miPerfSystemBoostAcquire(int pid, String packageName, String activityName, String boostMode) {
        int res = 0;
        if (isEnableMiperf()) {
            res = nativePerfAcqXml(pid, activityName, packageName, boostMode);
        }
        return res;
    }

    public static int miPerfSceneBoostAcquire(String packageName, int scene) {
        int res = 0;
        if (isEnableMiperf() && checkPackageHaveSceneBoost(scene)) {
            String boostMode = getSceneBoostMode(scene);
            String activityName = getSceneActivity(scene);
            // Scene boosts pass pid 0; the native method takes activityName before packageName,
            // the reverse of miPerfSystemBoostAcquire's parameter order.
            res = nativePerfAcqXml(0, activityName, packageName, boostMode);

            // Only acquire requests are logged.
            if (!boostMode.equals("PERFLOCK_RELEASE")) {
                Slog.d(TAG, "miPerfSceneBoostAcquire: return = " + res + " , Scene BoostMode = " + boostMode
                        + " , packagename = " + packageName + " , activityName = " + activityName);
            }
        }
        return res;
    }
}
