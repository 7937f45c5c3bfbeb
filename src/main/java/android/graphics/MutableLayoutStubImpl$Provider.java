package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MutableLayoutStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MutableLayoutStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MutableLayoutStubImpl> {
    @Override
    public MutableLayoutStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MutableLayoutStubImpl provideNewInstance() {
        return new MutableLayoutStubImpl();
    }

    public static final class SINGLETON {
        public static final MutableLayoutStubImpl INSTANCE = new MutableLayoutStubImpl();
    }
}
