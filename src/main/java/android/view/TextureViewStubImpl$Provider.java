/*
 * Registry provider for TextureViewStubImpl. Each provideNewInstance call makes a separate
 * instance with its own trace counter name. provideSingleton returns the one instance held by the
 * lazily initialized SINGLETON holder.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class TextureViewStubImpl$Provider implements MiuiStubRegistry.ImplProvider<TextureViewStubImpl> {

    public static final class SINGLETON {
        public static final TextureViewStubImpl INSTANCE = new TextureViewStubImpl();
    }

    @Override
    public TextureViewStubImpl provideNewInstance() {
        return new TextureViewStubImpl();
    }

    @Override
    public TextureViewStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }
}
