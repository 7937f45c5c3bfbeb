/*
 * Forwards shader creation and uniform updates to native code, keyed by a token id. The object
 * stores no state, so every uniform call must pass the tokenId used at construction.
 */
package android.view;

public class SurfaceRuntimeShader {
    public SurfaceRuntimeShader() {
    }

    public SurfaceRuntimeShader(String sksl, String tokenId) {
        // A null shader source is rejected before reaching native code.
        if (sksl == null) {
            throw new NullPointerException("SurfaceRuntimeShader requires a non-null AGSL string");
        }
        SurfaceRuntimeShaderNative.nativeCreateBuilder(sksl, tokenId);
    }

    public void setUniformInt(String tokenId, String uniformName, int val) {
        SurfaceRuntimeShaderNative.nativeUpdateIntUniforms(tokenId, uniformName, val);
    }

    public void setUniformFloat(String tokenId, String uniformName, float val) {
        SurfaceRuntimeShaderNative.nativeUpdateFloatUniforms(tokenId, uniformName, val);
    }
}
