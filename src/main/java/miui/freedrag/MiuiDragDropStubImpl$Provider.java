package miui.freedrag;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MiuiDragDropStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MiuiDragDropStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiDragDropStubImpl> {
    @Override
    public MiuiDragDropStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MiuiDragDropStubImpl provideNewInstance() {
        return new MiuiDragDropStubImpl();
    }

    public static final class SINGLETON {
        public static final MiuiDragDropStubImpl INSTANCE = new MiuiDragDropStubImpl();
    }
}
