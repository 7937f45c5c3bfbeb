package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out RenderNodeStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class RenderNodeStubImpl$Provider implements MiuiStubRegistry.ImplProvider<RenderNodeStubImpl> {
    @Override
    public RenderNodeStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public RenderNodeStubImpl provideNewInstance() {
        return new RenderNodeStubImpl();
    }

    public static final class SINGLETON {
        public static final RenderNodeStubImpl INSTANCE = new RenderNodeStubImpl();
    }
}
