/*
 * Binder interface of the remote payment service, with order operations addressed by account, app
 * id and order id.
 */
package miui.mihome.net;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPaymentManager extends IInterface {
    public abstract void cancelOrder(Account account, String appId, String orderId)
            throws RemoteException;

    public abstract void checkOrder(Account account, String appId,
            String orderId) throws RemoteException;

    public abstract void createOrder(Account account, String appId, String orderId)
            throws RemoteException;

    /**
     * Unlike the order calls, pay takes no app id but carries an extras bundle, and its outcome
     * comes back through the response object.
     */
    public abstract void pay(IPaymentManagerResponse response,
            Account account, String orderId, Bundle extras) throws RemoteException;

    public abstract void prepareAccount(Account account) throws RemoteException;

    /**
     * Like pay, queryOrder answers through a response object, while cancel, check and create
     * return nothing.
     */
    public abstract void queryOrder(IPaymentManagerResponse response,
            Account account, String appId, String orderId) throws RemoteException;
}
