package android.media;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MediaFunctionStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MediaFunctionStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MediaFunctionStubImpl> {
    @Override
    public MediaFunctionStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MediaFunctionStubImpl provideNewInstance() {
        return new MediaFunctionStubImpl();
    }

    public static final class SINGLETON {
        public static final MediaFunctionStubImpl INSTANCE = new MediaFunctionStubImpl();
    }
}
