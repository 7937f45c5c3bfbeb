package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out CompoundButtonImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class CompoundButtonImpl$Provider implements MiuiStubRegistry.ImplProvider<CompoundButtonImpl> {
    @Override
    public CompoundButtonImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public CompoundButtonImpl provideNewInstance() {
        return new CompoundButtonImpl();
    }

    public static final class SINGLETON {
        public static final CompoundButtonImpl INSTANCE = new CompoundButtonImpl();
    }
}
