/*
 * A failed sign-in only writes a warning under the PaymentManager tag; no caller is told and
 * nothing is retried.
 */
package miui.mihome.net;

import android.accounts.Account;
import android.util.Log;

/**
 * Once signed in, prepares the account's wallet with the payment service.
 */
class WalletAccountCallback implements AccountCallback {
    final PaymentManager manager;

    WalletAccountCallback(PaymentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAccountReady(Account account) {
        manager.requestAccount(account);
    }

    @Override
    public void onFailure(int code, String message) {
        Log.w("PaymentManager", "wallet not opened: " + code + " " + message);
    }
}
