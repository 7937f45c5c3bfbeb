/*
 * Turns incoming binder transactions into onResult and onError calls for its subclass. Attaching
 * itself under DESCRIPTOR lets an in-process caller get this object back from queryLocalInterface
 * instead of a proxy.
 */
package miui.mihome.net;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving end of the payment service's answers: decodes the calls that
 * PaymentManagerResponseProxy sends (1 result, 2 error).
 */
abstract class PaymentManagerResponseStub extends Binder implements IPaymentManagerResponse {
    /**
     * Must equal the token the sender writes; enforceInterface rejects a transaction carrying any
     * other token.
     */
    private static final String DESCRIPTOR = "miui.mihome.net.IPaymentManagerResponse";

    PaymentManagerResponseStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                // The int is a presence flag: nonzero means a Bundle follows, zero means the
                // result is null.
                onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                // Read in the order the sender writes them: error code, message, bundle flag, then
                // the bundle.
                int error = data.readInt();
                String message = data.readString();
                onError(error, message, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            }
            default:
                // Any other code falls through to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
