package android.accounts;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out AccountManagerImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class AccountManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<AccountManagerImpl> {
    @Override
    public AccountManagerImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public AccountManagerImpl provideNewInstance() {
        return new AccountManagerImpl();
    }

    public static final class SINGLETON {
        public static final AccountManagerImpl INSTANCE = new AccountManagerImpl();
    }
}
