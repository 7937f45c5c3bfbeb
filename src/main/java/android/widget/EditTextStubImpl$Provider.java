package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out EditTextStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class EditTextStubImpl$Provider implements MiuiStubRegistry.ImplProvider<EditTextStubImpl> {
    @Override
    public EditTextStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public EditTextStubImpl provideNewInstance() {
        return new EditTextStubImpl();
    }

    public static final class SINGLETON {
        public static final EditTextStubImpl INSTANCE = new EditTextStubImpl();
    }
}
