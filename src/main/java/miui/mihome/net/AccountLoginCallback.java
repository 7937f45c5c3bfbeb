package miui.mihome.net;

import android.accounts.Account;

import com.xiaomi.xmsf.account.AccountLogin;

/**
 * Passes the outcome of the payment login on to the payment step that waits for the account.
 */
class AccountLoginCallback implements AccountLogin.Callback {
    final PaymentManager manager;
    private final AccountCallback mCallback;

    AccountLoginCallback(PaymentManager manager, AccountCallback callback) {
        this.manager = manager;
        mCallback = callback;
    }

    @Override
    public void onLoginSuccess(Account account) {
        mCallback.onAccountReady(account);
    }

    @Override
    public void onLoginFailed(int code, String message) {
        mCallback.onFailure(code, message);
    }
}
