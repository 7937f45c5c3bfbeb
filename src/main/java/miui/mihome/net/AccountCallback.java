/*
 * Receives either the ready account or a failure code with its message.
 */
package miui.mihome.net;

import android.accounts.Account;

interface AccountCallback {
    void onAccountReady(Account account);

    void onFailure(int code, String message);
}
