/*
 * Client-side proxy that turns IPaymentManagerResponse calls into Parcel transactions on a remote
 * binder. Transaction code 1 is onResult and code 2 is onError, and each is sent one-way with no
 * reply parcel.
 */
package miui.mihome.net;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PaymentManagerResponseProxy implements IPaymentManagerResponse {
	private IBinder remote;

    PaymentManagerResponseProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void onError(int code, String message, Bundle result)
            throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            // The token must match the descriptor that the receiving side checks before it reads
            // the arguments.
            parcel.writeInterfaceToken("miui.mihome.net.IPaymentManagerResponse");
            parcel.writeInt(code);
            parcel.writeString(message);
            if (result != null) {
                // A 1 marks that a bundle follows and a 0 marks that it was null, so the reader
                // knows whether to unparcel one.
                parcel.writeInt(1);
                result.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            // Flag 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting for the receiver.
            this.remote.transact(2, parcel, null, 1);
            return;
        } finally {
            // Recycling in finally returns the parcel to the pool even if transact throws.
            parcel.recycle();
        }
    }

    @Override
    public void onResult(Bundle result) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("miui.mihome.net.IPaymentManagerResponse");
            if (result != null) {
                parcel.writeInt(1);
                result.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            this.remote.transact(1, parcel, null, 1);
            return;
        } finally {
            parcel.recycle();
        }
    }
}
