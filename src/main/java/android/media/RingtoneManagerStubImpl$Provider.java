package android.media;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out RingtoneManagerStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class RingtoneManagerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<RingtoneManagerStubImpl> {
    @Override
    public RingtoneManagerStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public RingtoneManagerStubImpl provideNewInstance() {
        return new RingtoneManagerStubImpl();
    }

    public static final class SINGLETON {
        public static final RingtoneManagerStubImpl INSTANCE = new RingtoneManagerStubImpl();
    }
}
