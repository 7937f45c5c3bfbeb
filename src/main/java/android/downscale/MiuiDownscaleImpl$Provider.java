/*
 * Supplies MiuiDownscaleImpl objects to MiuiStubRegistry, either as one shared instance or as a
 * new one on each call.
 */
package android.downscale;

import com.miui.base.MiuiStubRegistry;

public final class MiuiDownscaleImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiDownscaleImpl> {

    /**
     * The shared instance is built when this holder class is first accessed.
     */
    public static final class SINGLETON {
        public static final MiuiDownscaleImpl INSTANCE = new MiuiDownscaleImpl();
    }

    @Override
    public MiuiDownscaleImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MiuiDownscaleImpl provideNewInstance() {
        return new MiuiDownscaleImpl();
    }
}
