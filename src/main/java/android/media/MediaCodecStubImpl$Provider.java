/*
 * Supplies MediaCodecStubImpl to MiuiStubRegistry. provideSingleton returns one shared instance,
 * created when the nested holder class is first used. provideNewInstance builds a fresh instance
 * on every call.
 */
package android.media;

import com.miui.base.MiuiStubRegistry;

public final class MediaCodecStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MediaCodecStubImpl> {

    @Override
    public MediaCodecStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MediaCodecStubImpl provideNewInstance() {
        return new MediaCodecStubImpl();
    }

    public static final class SINGLETON {
        public static final MediaCodecStubImpl INSTANCE = new MediaCodecStubImpl();
    }
}
