package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out LayoutEngineStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class LayoutEngineStubImpl$Provider implements MiuiStubRegistry.ImplProvider<LayoutEngineStubImpl> {
    @Override
    public LayoutEngineStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public LayoutEngineStubImpl provideNewInstance() {
        return new LayoutEngineStubImpl();
    }

    public static final class SINGLETON {
        public static final LayoutEngineStubImpl INSTANCE = new LayoutEngineStubImpl();
    }
}
