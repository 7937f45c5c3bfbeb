package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out ToastStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class ToastStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ToastStubImpl> {
    @Override
    public ToastStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ToastStubImpl provideNewInstance() {
        return new ToastStubImpl();
    }

    public static final class SINGLETON {
        public static final ToastStubImpl INSTANCE = new ToastStubImpl();
    }
}
