package android.accounts;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out ChooseTypeAndAccountActivityImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class ChooseTypeAndAccountActivityImpl$Provider implements MiuiStubRegistry.ImplProvider<ChooseTypeAndAccountActivityImpl> {
    @Override
    public ChooseTypeAndAccountActivityImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ChooseTypeAndAccountActivityImpl provideNewInstance() {
        return new ChooseTypeAndAccountActivityImpl();
    }

    public static final class SINGLETON {
        public static final ChooseTypeAndAccountActivityImpl INSTANCE = new ChooseTypeAndAccountActivityImpl();
    }
}
