/*
 * A hand-written binder interface in the AIDL pattern, through which a remote service calls into
 * this process during a gesture. Stub receives each transaction, checks the interface token and
 * unpacks the arguments in a fixed order. It then calls the matching abstract method, which a
 * subclass implements, and writes an empty success reply, or for getSpec the returned spec. The
 * codes and argument order must match what the sending side writes.
 */
package com.android.systemui.fsgesture;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** What the system's full-screen gesture service asks of the launcher during a gesture. */
public interface IFsGestureCallback extends IInterface {
    /**
     * The token each incoming call must carry; enforceInterface rejects calls with any other
     * token.
     */
    String DESCRIPTOR = "com.android.systemui.fsgesture.IFsGestureCallback";

    void changeAlphaScale(float alpha, float scale, int offsetX, int offsetY, int widthStatus, int heightStatus,
            boolean hasChanged) throws RemoteException;

    TransitionAnimationSpec getSpec(String packageName, int leashId) throws RemoteException;

    void notifyMiuiAnimationStart() throws RemoteException;

    void notifyMiuiAnimationEnd() throws RemoteException;

    void notifyHomeModeFsGestureStart() throws RemoteException;

    /** The launcher's side of the binder: unpacks the calls. */
    abstract class Stub extends Binder implements IFsGestureCallback {
        /**
         * Codes run from FIRST_CALL_TRANSACTION in declaration order; renumbering them would make
         * calls from the sender land on the wrong method.
         */
        static final int TRANSACTION_changeAlphaScale = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSpec = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_notifyMiuiAnimationStart = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_notifyMiuiAnimationEnd = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_notifyHomeModeFsGestureStart = FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object as the local interface for DESCRIPTOR, so queryLocalInterface
            // in the same process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor. It is answered before
            // enforceInterface because such a call carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this range are passed to Binder's default handling.
            if (code < TRANSACTION_changeAlphaScale || code > TRANSACTION_notifyHomeModeFsGestureStart) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the token differs from DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_changeAlphaScale:
                    // Java evaluates arguments left to right, so fields are read in this order:
                    // alpha, scale, offsetX, offsetY, widthStatus, heightStatus, then an int where
                    // any nonzero value means true.
                    changeAlphaScale(data.readFloat(), data.readFloat(), data.readInt(), data.readInt(),
                            data.readInt(), data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getSpec:
                    TransitionAnimationSpec spec = getSpec(data.readString(), data.readInt());
                    reply.writeNoException();
                    // writeTypedObject writes a marker, 0 for a null spec and 1 otherwise, then
                    // the spec itself; the flag 1 is PARCELABLE_WRITE_RETURN_VALUE.
                    reply.writeTypedObject(spec, 1);
                    return true;
                case TRANSACTION_notifyMiuiAnimationStart:
                    notifyMiuiAnimationStart();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyMiuiAnimationEnd:
                    notifyMiuiAnimationEnd();
                    reply.writeNoException();
                    return true;
                // Only the last code reaches here, because of the range check above.
                default:
                    notifyHomeModeFsGestureStart();
                    reply.writeNoException();
                    return true;
            }
        }
    }
}
