package android.content;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out ClipboardManagerStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class ClipboardManagerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ClipboardManagerStubImpl> {
    @Override
    public ClipboardManagerStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ClipboardManagerStubImpl provideNewInstance() {
        return new ClipboardManagerStubImpl();
    }

    public static final class SINGLETON {
        public static final ClipboardManagerStubImpl INSTANCE = new ClipboardManagerStubImpl();
    }
}
