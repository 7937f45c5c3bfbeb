package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out PopupWindowStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class PopupWindowStubImpl$Provider implements MiuiStubRegistry.ImplProvider<PopupWindowStubImpl> {
    @Override
    public PopupWindowStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public PopupWindowStubImpl provideNewInstance() {
        return new PopupWindowStubImpl();
    }

    public static final class SINGLETON {
        public static final PopupWindowStubImpl INSTANCE = new PopupWindowStubImpl();
    }
}
