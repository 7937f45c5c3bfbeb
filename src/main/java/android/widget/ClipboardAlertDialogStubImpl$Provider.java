package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out ClipboardAlertDialogStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class ClipboardAlertDialogStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ClipboardAlertDialogStubImpl> {
    @Override
    public ClipboardAlertDialogStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ClipboardAlertDialogStubImpl provideNewInstance() {
        return new ClipboardAlertDialogStubImpl();
    }

    public static final class SINGLETON {
        public static final ClipboardAlertDialogStubImpl INSTANCE = new ClipboardAlertDialogStubImpl();
    }
}
