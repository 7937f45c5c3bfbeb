/*
 * Declares a native call returning idmap paths for static overlays.
 */
package android.content.res;

public class AssetManagerNative {

    public static native String[] nativeCreateIdmapsForStaticOverlaysTargetingMiui();
}
