/*
 * Supplies ImageDecoderImpl objects to MiuiStubRegistry: one lazily built shared instance, or a
 * new instance on each provideNewInstance call.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

public final class ImageDecoderImpl$Provider implements MiuiStubRegistry.ImplProvider<ImageDecoderImpl> {

    public static final class SINGLETON {
        public static final ImageDecoderImpl INSTANCE = new ImageDecoderImpl();
    }

    @Override
    public ImageDecoderImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ImageDecoderImpl provideNewInstance() {
        return new ImageDecoderImpl();
    }
}
