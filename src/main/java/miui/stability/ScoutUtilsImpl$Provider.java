package miui.stability;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out ScoutUtilsImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class ScoutUtilsImpl$Provider implements MiuiStubRegistry.ImplProvider<ScoutUtilsImpl> {
    @Override
    public ScoutUtilsImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ScoutUtilsImpl provideNewInstance() {
        return new ScoutUtilsImpl();
    }

    public static final class SINGLETON {
        public static final ScoutUtilsImpl INSTANCE = new ScoutUtilsImpl();
    }
}
