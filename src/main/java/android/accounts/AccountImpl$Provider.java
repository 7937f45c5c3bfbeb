package android.accounts;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out AccountImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class AccountImpl$Provider implements MiuiStubRegistry.ImplProvider<AccountImpl> {
    @Override
    public AccountImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public AccountImpl provideNewInstance() {
        return new AccountImpl();
    }

    public static final class SINGLETON {
        public static final AccountImpl INSTANCE = new AccountImpl();
    }
}
