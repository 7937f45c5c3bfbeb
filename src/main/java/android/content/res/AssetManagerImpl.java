/*
 * Adds an extra framework resource APK and the overlays built for it to a caller's asset list,
 * after loading a native library once at class initialization.
 */
package android.content.res;

import android.util.Log;

import java.io.IOException;
import java.util.List;

public class AssetManagerImpl extends AssetManagerStub {

    private static String TAG = "AssetManagerImpl ";
    private static final String FRAMEWORK_EXT_RES_PATH = "/system_ext/framework/framework-ext-res/framework-ext-res.apk";

    static {
        // A missing native library is only logged, so the class still loads even without it.
        try {
            Log.i(TAG, "Load libmiui_runtime");
            System.loadLibrary("miui_runtime");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "can't loadLibrary libmiui_runtime", e);
        }
    }

    void addMiuiAssets(List<ApkAssets> apkAssets) throws IOException {
        // The base APK goes in first, then its overlays; a null scan result adds no overlays but
        // keeps the base.
        apkAssets.add(ApkAssets.loadFromPath(FRAMEWORK_EXT_RES_PATH, 1));
        String[] systemIdmapPaths = AssetManagerNative.nativeCreateIdmapsForStaticOverlaysTargetingMiui();
        if (systemIdmapPaths != null) {
            for (String idmapPath : systemIdmapPaths) {
                apkAssets.add(ApkAssets.loadOverlayFromPath(idmapPath, 1));
            }
        } else {
            Log.w(TAG, "'idmap2 --scan' failed: no static=\"true\" overlays targeting \"miui\" will be loaded");
        }
    }
}
