package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out TextViewOnReceiveContentListenerStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class TextViewOnReceiveContentListenerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<TextViewOnReceiveContentListenerStubImpl> {
    @Override
    public TextViewOnReceiveContentListenerStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public TextViewOnReceiveContentListenerStubImpl provideNewInstance() {
        return new TextViewOnReceiveContentListenerStubImpl();
    }

    public static final class SINGLETON {
        public static final TextViewOnReceiveContentListenerStubImpl INSTANCE = new TextViewOnReceiveContentListenerStubImpl();
    }
}
