package android.mtp;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MiuiMtpDatabaseImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MiuiMtpDatabaseImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiMtpDatabaseImpl> {
    @Override
    public MiuiMtpDatabaseImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MiuiMtpDatabaseImpl provideNewInstance() {
        return new MiuiMtpDatabaseImpl();
    }

    public static final class SINGLETON {
        public static final MiuiMtpDatabaseImpl INSTANCE = new MiuiMtpDatabaseImpl();
    }
}
