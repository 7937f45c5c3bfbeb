package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out EditorStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class EditorStubImpl$Provider implements MiuiStubRegistry.ImplProvider<EditorStubImpl> {
    @Override
    public EditorStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public EditorStubImpl provideNewInstance() {
        return new EditorStubImpl();
    }

    public static final class SINGLETON {
        public static final EditorStubImpl INSTANCE = new EditorStubImpl();
    }
}
