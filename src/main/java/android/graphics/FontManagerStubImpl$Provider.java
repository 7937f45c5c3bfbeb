package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out FontManagerStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class FontManagerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<FontManagerStubImpl> {
    @Override
    public FontManagerStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public FontManagerStubImpl provideNewInstance() {
        return new FontManagerStubImpl();
    }

    public static final class SINGLETON {
        public static final FontManagerStubImpl INSTANCE = new FontManagerStubImpl();
    }
}
