/*
 * Binder callback through which the payment service returns either a result bundle or an error
 * code, message and bundle.
 */
package miui.mihome.net;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPaymentManagerResponse extends IInterface {
    public abstract void onError(int code, String message, Bundle result)
            throws RemoteException;

    public abstract void onResult(Bundle result) throws RemoteException;
}
