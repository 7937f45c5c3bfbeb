/*
 * Declares a Binder callback that receives a ForegroundInfo when the foreground window changes,
 * plus a Stub that listeners subclass. The Stub registers itself under its descriptor and checks
 * that descriptor on incoming call transactions. It turns code 1 into onForegroundWindowChanged
 * after reading the payload through a presence-flag helper. Other codes go to Binder's default
 * handling.
 */
package miui.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IForegroundWindowListener extends IInterface {
    void onForegroundWindowChanged(ForegroundInfo foregroundInfo) throws RemoteException;

    public abstract class Stub extends Binder implements IForegroundWindowListener {
        private static final String DESCRIPTOR = "miui.process.IForegroundWindowListener";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object when caller and stub share a process.
            attachInterface(this, DESCRIPTOR);

        }

        /** The local listener behind {@code obj}, or null when there is none in this process. */
        public static IForegroundWindowListener asInterface(IBinder obj) {
            IInterface local = obj != null ? obj.queryLocalInterface(DESCRIPTOR) : null;
            return local instanceof IForegroundWindowListener ? (IForegroundWindowListener) local : null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the interface token; INTERFACE_TRANSACTION falls outside
            // this range, so it is answered without the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // Nothing is written to reply, and a zero flag in data hands the listener
                    // null.
                    onForegroundWindowChanged((ForegroundInfo) _Parcel.readTypedObject(data, ForegroundInfo.CREATOR));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    class _Parcel {
        // A leading non-zero int marks a present object; zero means null.
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> cl) {
            if (parcel.readInt() != 0) {
                return cl.createFromParcel(parcel);
            }
            return null;
        }
    }

}
