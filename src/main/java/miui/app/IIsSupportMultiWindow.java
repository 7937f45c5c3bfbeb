/*
 * Declares a binder callback interface for two boolean availability changes, plus a Stub that
 * unpacks incoming transactions into calls on these methods. Transaction code 1 maps to the
 * free-form method and code 2 to the split-screen one. Each argument arrives as an int, where
 * non-zero means true.
 */
package miui.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIsSupportMultiWindow extends IInterface {
    void dispatchiIsSupportFreeFormChanged(boolean mIsSupportFreeFormChanged) throws RemoteException;

    void dispatchiIsSupportSplitScreenChanged(boolean mIsSupportSplitScreenChanged) throws RemoteException;

    abstract class Stub extends Binder implements IIsSupportMultiWindow {
        private static final int TRANSACTION_dispatchiIsSupportFreeFormChanged = 1;
        private static final int TRANSACTION_dispatchiIsSupportSplitScreenChanged = 2;

        public Stub() {
            this.attachInterface(this, "miui.app.IIsSupportMultiWindow");
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only ordinary call codes carry the interface token, so system codes such as
            // INTERFACE_TRANSACTION skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("miui.app.IIsSupportMultiWindow");
            }
            switch (code) {
            case TRANSACTION_dispatchiIsSupportFreeFormChanged:
                boolean _arg0 = data.readInt() != 0;
                this.dispatchiIsSupportFreeFormChanged(_arg0);
                return true;

            case TRANSACTION_dispatchiIsSupportSplitScreenChanged:
                boolean _arg02 = data.readInt() != 0;
                this.dispatchiIsSupportSplitScreenChanged(_arg02);
                return true;

            // Where default sits does not matter: switch matches INTERFACE_TRANSACTION by value to
            // its own label below.
            default:
                break;

            case INTERFACE_TRANSACTION:
                reply.writeString("miui.app.IIsSupportMultiWindow");
                return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
