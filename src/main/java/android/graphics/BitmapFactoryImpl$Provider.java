package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out BitmapFactoryImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class BitmapFactoryImpl$Provider implements MiuiStubRegistry.ImplProvider<BitmapFactoryImpl> {
    @Override
    public BitmapFactoryImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public BitmapFactoryImpl provideNewInstance() {
        return new BitmapFactoryImpl();
    }

    public static final class SINGLETON {
        public static final BitmapFactoryImpl INSTANCE = new BitmapFactoryImpl();
    }
}
