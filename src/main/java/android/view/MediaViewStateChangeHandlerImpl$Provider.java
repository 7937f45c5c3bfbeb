package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MediaViewStateChangeHandlerImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MediaViewStateChangeHandlerImpl$Provider implements MiuiStubRegistry.ImplProvider<MediaViewStateChangeHandlerImpl> {
    @Override
    public MediaViewStateChangeHandlerImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MediaViewStateChangeHandlerImpl provideNewInstance() {
        return new MediaViewStateChangeHandlerImpl();
    }

    public static final class SINGLETON {
        public static final MediaViewStateChangeHandlerImpl INSTANCE = new MediaViewStateChangeHandlerImpl();
    }
}
