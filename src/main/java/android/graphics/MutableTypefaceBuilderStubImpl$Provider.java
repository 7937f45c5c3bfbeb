package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MutableTypefaceBuilderStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MutableTypefaceBuilderStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MutableTypefaceBuilderStubImpl> {
    @Override
    public MutableTypefaceBuilderStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MutableTypefaceBuilderStubImpl provideNewInstance() {
        return new MutableTypefaceBuilderStubImpl();
    }

    public static final class SINGLETON {
        public static final MutableTypefaceBuilderStubImpl INSTANCE = new MutableTypefaceBuilderStubImpl();
    }
}
