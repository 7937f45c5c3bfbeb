package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out ViewForceDarkStateImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class ViewForceDarkStateImpl$Provider implements MiuiStubRegistry.ImplProvider<ViewForceDarkStateImpl> {
    @Override
    public ViewForceDarkStateImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ViewForceDarkStateImpl provideNewInstance() {
        return new ViewForceDarkStateImpl();
    }

    public static final class SINGLETON {
        public static final ViewForceDarkStateImpl INSTANCE = new ViewForceDarkStateImpl();
    }
}
