package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MutablePaintStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MutablePaintStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MutablePaintStubImpl> {
    @Override
    public MutablePaintStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MutablePaintStubImpl provideNewInstance() {
        return new MutablePaintStubImpl();
    }

    public static final class SINGLETON {
        public static final MutablePaintStubImpl INSTANCE = new MutablePaintStubImpl();
    }
}
