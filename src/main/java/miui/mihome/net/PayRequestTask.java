package miui.mihome.net;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

/**
 * Asks the payment service to pay an order with the account; the outcome goes to the callback
 * on the handler.
 */
class PayRequestTask extends PaymentFutureTask {
    private final Bundle mExtras;
    private final Account mAccount;
    private final String mOrder;

    PayRequestTask(PaymentManager manager, Activity activity, Handler handler, PaymentManagerCallback callback,
            Bundle extras, Account account, String order) {
        super(manager, activity, handler, callback);
        mExtras = extras;
        mAccount = account;
        mOrder = order;
    }

    @Override
    protected void doWork() throws RemoteException {
        getService().pay(new PaymentCallback(this), mAccount, mOrder, mExtras);
    }
}
