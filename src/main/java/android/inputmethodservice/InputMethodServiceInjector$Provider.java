package android.inputmethodservice;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out InputMethodServiceInjector: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class InputMethodServiceInjector$Provider implements MiuiStubRegistry.ImplProvider<InputMethodServiceInjector> {
    @Override
    public InputMethodServiceInjector provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public InputMethodServiceInjector provideNewInstance() {
        return new InputMethodServiceInjector();
    }

    public static final class SINGLETON {
        public static final InputMethodServiceInjector INSTANCE = new InputMethodServiceInjector();
    }
}
