package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out SurfaceControlImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class SurfaceControlImpl$Provider implements MiuiStubRegistry.ImplProvider<SurfaceControlImpl> {
    @Override
    public SurfaceControlImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public SurfaceControlImpl provideNewInstance() {
        return new SurfaceControlImpl();
    }

    public static final class SINGLETON {
        public static final SurfaceControlImpl INSTANCE = new SurfaceControlImpl();
    }
}
