package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out OverScrollerSplineOverScrollerStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class OverScrollerSplineOverScrollerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<OverScrollerSplineOverScrollerStubImpl> {
    @Override
    public OverScrollerSplineOverScrollerStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public OverScrollerSplineOverScrollerStubImpl provideNewInstance() {
        return new OverScrollerSplineOverScrollerStubImpl();
    }

    public static final class SINGLETON {
        public static final OverScrollerSplineOverScrollerStubImpl INSTANCE = new OverScrollerSplineOverScrollerStubImpl();
    }
}
