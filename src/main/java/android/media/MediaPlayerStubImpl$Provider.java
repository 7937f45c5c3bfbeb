package android.media;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MediaPlayerStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MediaPlayerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MediaPlayerStubImpl> {
    @Override
    public MediaPlayerStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MediaPlayerStubImpl provideNewInstance() {
        return new MediaPlayerStubImpl();
    }

    public static final class SINGLETON {
        public static final MediaPlayerStubImpl INSTANCE = new MediaPlayerStubImpl();
    }
}
