package com.xiaomi.xmsf.account;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the account service's login (not served): no account service is present, so every login fails and reports no account. */
public final class AccountLogin {
    /** Error code of a login that found no account service. */
    public static final int ERROR_NO_ACCOUNT = -1;

    /** Gets the outcome of a login. */
    public interface Callback {
        void onLoginSuccess(android.accounts.Account account);

        void onLoginFailed(int code, String message);
    }

    private static final AccountLogin sInstance = new AccountLogin();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AccountLogin() {
    }

    public static AccountLogin getInstance() {
        return sInstance;
    }

    /** Logs in for the service; fails on the main thread, as there is no account to log in with. */
    public void login(String serviceId, Callback callback) {
        mMainHandler.post(() -> callback.onLoginFailed(ERROR_NO_ACCOUNT, "No account service for " + serviceId));
    }
}
