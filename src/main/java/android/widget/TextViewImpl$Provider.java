package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out TextViewImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class TextViewImpl$Provider implements MiuiStubRegistry.ImplProvider<TextViewImpl> {
    @Override
    public TextViewImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public TextViewImpl provideNewInstance() {
        return new TextViewImpl();
    }

    public static final class SINGLETON {
        public static final TextViewImpl INSTANCE = new TextViewImpl();
    }
}
