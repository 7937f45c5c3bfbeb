package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out FlingAnimationStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class FlingAnimationStubImpl$Provider implements MiuiStubRegistry.ImplProvider<FlingAnimationStubImpl> {
    @Override
    public FlingAnimationStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public FlingAnimationStubImpl provideNewInstance() {
        return new FlingAnimationStubImpl();
    }

    public static final class SINGLETON {
        public static final FlingAnimationStubImpl INSTANCE = new FlingAnimationStubImpl();
    }
}
