package android.appcompat;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out ApplicationCompatUtilsImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class ApplicationCompatUtilsImpl$Provider implements MiuiStubRegistry.ImplProvider<ApplicationCompatUtilsImpl> {
    @Override
    public ApplicationCompatUtilsImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ApplicationCompatUtilsImpl provideNewInstance() {
        return new ApplicationCompatUtilsImpl();
    }

    public static final class SINGLETON {
        public static final ApplicationCompatUtilsImpl INSTANCE = new ApplicationCompatUtilsImpl();
    }
}
