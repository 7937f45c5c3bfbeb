/*
 * Supplies the stub registry with ChoreographerInfoStubImpl instances. provideNewInstance builds a
 * fresh one on every call. provideSingleton returns one shared instance, which is created when the
 * nested SINGLETON holder class is first initialized.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class TextureViewStubImpl$ChoreographerInfoStubImpl$Provider implements MiuiStubRegistry.ImplProvider<TextureViewStubImpl.ChoreographerInfoStubImpl> {

    public static final class SINGLETON {
        public static final TextureViewStubImpl.ChoreographerInfoStubImpl INSTANCE = new TextureViewStubImpl.ChoreographerInfoStubImpl();
    }

    @Override
    public TextureViewStubImpl.ChoreographerInfoStubImpl provideNewInstance() {
        return new TextureViewStubImpl.ChoreographerInfoStubImpl();
    }

    @Override
    public TextureViewStubImpl.ChoreographerInfoStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }
}
