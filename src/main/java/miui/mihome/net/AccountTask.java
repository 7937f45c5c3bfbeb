/*
 * Task started by PaymentManager.requestAccount; its only work is one call that asks the payment
 * service, taken from the inherited getService, to prepare the given account.
 */
package miui.mihome.net;

import android.accounts.Account;
import android.os.RemoteException;

class AccountTask extends PaymentFutureTask {
	final PaymentManager manager;
    final Account account;

    AccountTask(PaymentManager manager, Account account) {
        super(manager);
        this.manager = manager;
        this.account = account;
    }

    @Override
    protected void doWork() throws RemoteException {
        getService().prepareAccount(this.account);
    }
}
