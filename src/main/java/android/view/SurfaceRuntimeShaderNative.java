/*
 * Declares the native entry points behind SurfaceRuntimeShader; each shader is identified only by
 * its tokenId string.
 */
package android.view;

public class SurfaceRuntimeShaderNative {
    public static native void nativeCreateBuilder(String sksl, String tokenId);

    public static native void nativeUpdateFloatUniforms(String tokenId, String uniformName, float val);

    public static native void nativeUpdateIntUniforms(String tokenId, String uniformName, int val);
}
