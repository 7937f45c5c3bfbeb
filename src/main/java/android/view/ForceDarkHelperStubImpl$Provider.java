package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out ForceDarkHelperStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class ForceDarkHelperStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ForceDarkHelperStubImpl> {
    @Override
    public ForceDarkHelperStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ForceDarkHelperStubImpl provideNewInstance() {
        return new ForceDarkHelperStubImpl();
    }

    public static final class SINGLETON {
        public static final ForceDarkHelperStubImpl INSTANCE = new ForceDarkHelperStubImpl();
    }
}
